/*
 * Settings screen that shows the signed-in profile held in Constants.userinfo and sends each
 * editable row to its own child screen, re-reading the profile when that screen returns. Changing
 * the avatar is a chain: gallery or camera, then the crop screen, then a multipart upload, then a
 * second request that confirms the change and only then stores the new face URL in
 * Constants.userinfo. The push checkbox pauses or resumes JPush and saves the flag through
 * HttpUtil, and logout clears the stored uid, the push alias and Constants.userinfo before
 * returning to MainActivity. Every request goes through one shared AsyncHttpClient with a
 * persistent cookie store, and whichever request is running owns mProgressDialog.
 */
package com.eltetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.base.BaseActivity;
import com.eltetor.bean.Android;
import com.eltetor.bean.UserInfo;
import com.eltetor.http.HttpUtil;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.my.OpinionActivity;
import com.eltetor.ui.set.AboutActivity;
import com.eltetor.ui.set.AddressActivity;
import com.eltetor.ui.set.AgeActivity;
import com.eltetor.ui.set.EmailActivity;
import com.eltetor.ui.set.GenderActivity;
import com.eltetor.ui.set.LoveActivity;
import com.eltetor.ui.set.MyNameActivity;
import com.eltetor.ui.set.NicknameActivity;
import com.eltetor.ui.set.SpecialityAvctivity;
import com.eltetor.ui.set.StatureActivity;
import com.eltetor.ui.set.WeightActivity;
import com.eltetor.ui.set.phoneActivity;
import com.eltetor.view.RoundImageView;
import com.eltetor.view.shear.ClipImageActivity;
import com.eltetor.widget.ActionSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
@SuppressLint({ "SdCardPath", "SimpleDateFormat", "HandlerLeak" })
public class SetActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private ProgressDialog mProgressDialog;
	private RoundImageView sethead;
	private ImageButton setback;
	// Folder name under external storage; with FILE_SDCARD and FILE_LOCAL it builds the
	// images/screenshots directory where camera shots are written.
	public static final String IMAGE_PATH = "City";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	// Static, so the name set when the camera is launched is still there when the result arrives,
	// even if a new instance of this activity handles it within the same process.
	private static String localTempImageFileName = "";
	public File UPFILENAME;
	private RelativeLayout relative_head;
	private RelativeLayout relative_nickname;
	private RelativeLayout relative_email;
	private RelativeLayout relative_love;
	private RelativeLayout relative_speciality;
	private RelativeLayout relative_age;
	private RelativeLayout relative_stature;
	private RelativeLayout relative_weight;
	private RelativeLayout clearDiskCache;
	private RelativeLayout relative_gender;
	private RelativeLayout relative_myname;
	private RelativeLayout relative_phone;
	private RelativeLayout relative_address;

	private TextView set_nickname;
	private TextView set_email;
	private TextView set_gender;
	private TextView set_love;
	private TextView set_speciality;
	private TextView set_age;
	private TextView set_stature;
	private TextView set_weight;
	private TextView set_myname;
	private TextView set_phone;
	private TextView set_address;

	private RelativeLayout relative_opinion;
	private RelativeLayout relative_assess;
	private RelativeLayout relative_about;
	private CheckBox mes_on_off;
	private Button out_button;
	// Single client for every request here; each caller sets its cookie store and timeout again
	// just before posting.
	private AsyncHttpClient client = new AsyncHttpClient();
	// Avatar URL returned by the upload step; upImage writes it and the reply handler in
	// finishUpImage reads it. The local of the same name in initData hides this field there.
	private String userface;
	// Request codes for onActivityResult; STAR_SET is shared by all profile-editing screens, so
	// one case refreshes every row.
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int CAMERA_WITH_DATA = 2;
	private final int CROP_RESULT_CODE = 3;
	private final int STAR_SET = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		initView();
		initData();
	}

	// Binds every row to onClick through this activity, and binds the push checkbox to
	// onCheckedChanged instead.
	private void initView() {
		sethead = (RoundImageView) findViewById(R.id.set_head);
		setback = (ImageButton) findViewById(R.id.set_back);
		set_nickname = (TextView) findViewById(R.id.set_nickname);
		set_email = (TextView) findViewById(R.id.set_email);
		set_gender = (TextView) findViewById(R.id.set_gender);
		set_love = (TextView) findViewById(R.id.set_love);
		set_speciality = (TextView) findViewById(R.id.set_speciality);
		set_age = (TextView) findViewById(R.id.set_age);
		set_stature = (TextView) findViewById(R.id.set_stature);
		set_weight = (TextView) findViewById(R.id.set_weight);
		set_myname = (TextView) findViewById(R.id.set_myname);
		set_phone = (TextView) findViewById(R.id.set_phone);
		set_address = (TextView) findViewById(R.id.set_address);

		relative_head = (RelativeLayout) findViewById(R.id.relative_head);
		relative_nickname = (RelativeLayout) findViewById(R.id.relative_nickname);
		relative_email = (RelativeLayout) findViewById(R.id.relative_email);
		relative_love = (RelativeLayout) findViewById(R.id.relative_love);
		relative_speciality = (RelativeLayout) findViewById(R.id.relative_speciality);
		relative_age = (RelativeLayout) findViewById(R.id.relative_age);
		relative_stature = (RelativeLayout) findViewById(R.id.relative_stature);
		relative_weight = (RelativeLayout) findViewById(R.id.relative_weight);
		clearDiskCache = (RelativeLayout) findViewById(R.id.clearDiskCache);
		relative_gender = (RelativeLayout) findViewById(R.id.relative_gender);
		relative_myname = (RelativeLayout) findViewById(R.id.relative_myname);
		relative_phone = (RelativeLayout) findViewById(R.id.relative_phone);
		relative_address = (RelativeLayout) findViewById(R.id.relative_address);

		relative_opinion = (RelativeLayout) findViewById(R.id.relative_opinion);
		relative_assess = (RelativeLayout) findViewById(R.id.relative_assess);
		relative_about = (RelativeLayout) findViewById(R.id.relative_about);
		mes_on_off = (CheckBox) findViewById(R.id.mes_on_off);
		out_button = (Button) findViewById(R.id.out_button);
		relative_head.setOnClickListener(this);
		relative_nickname.setOnClickListener(this);
		relative_email.setOnClickListener(this);
		relative_love.setOnClickListener(this);
		relative_speciality.setOnClickListener(this);
		relative_age.setOnClickListener(this);
		relative_stature.setOnClickListener(this);
		relative_weight.setOnClickListener(this);
		out_button.setOnClickListener(this);
		setback.setOnClickListener(this);
		clearDiskCache.setOnClickListener(this);
		mes_on_off.setOnCheckedChangeListener(this);

		relative_gender.setOnClickListener(this);
		relative_myname.setOnClickListener(this);
		relative_phone.setOnClickListener(this);
		relative_address.setOnClickListener(this);
		relative_opinion.setOnClickListener(this);
		relative_assess.setOnClickListener(this);
		relative_about.setOnClickListener(this);

	}

	// Copies Constants.userinfo into the views; it is called at creation, after any STAR_SET
	// result and after userInfo replaces the model. It needs a non-null model whose age, stature,
	// weight, msg_on_off and gender fields are non-null, because equals is called on them
	// directly.
	private void initData() {
		LogUtil.e("test", "Constants.userinfo=" + Constants.userinfo);
		String userface = Constants.userinfo.getUserface();
		String nickname = Constants.userinfo.getNickname();
		String email = Constants.userinfo.getEmail();
		String love = Constants.userinfo.getLove();
		String speciality = Constants.userinfo.getSpeciality();
		String age = Constants.userinfo.getAge();
		String stature = Constants.userinfo.getStature();
		String weight = Constants.userinfo.getWeight();
		String msg_on_off = Constants.userinfo.getMsg_on_off();

		String my_name = Constants.userinfo.getMy_name();
		String my_phone = Constants.userinfo.getMy_phone();
		String my_address = Constants.userinfo.getMy_address();

		// Hands the avatar URL, the round image view and R.drawable.user to the application's
		// display helper.
		AppApplication.getApp().display(userface, sethead, R.drawable.user);
		set_nickname.setText(nickname);
		
		set_myname.setText(my_name);
		set_address.setText(my_address);
		set_phone.setText(my_phone);
		
		set_email.setText(email);
		set_love.setText(love);
		set_speciality.setText(speciality);
		// Units are added only to non-empty values, for example age "25" shows as "25岁"; an empty
		// value leaves whatever text the view already had.
		if (!age.equals("")) {
			set_age.setText(age + "岁");
		}
		if (!stature.equals("")) {
			set_stature.setText(stature + "CM");
		}
		if (!weight.equals("")) {
			set_weight.setText(weight + "KG");
		}
		// The listener is detached while the box is set from the model, otherwise setChecked would
		// fire onCheckedChanged, stopping or resuming push and posting a save on every refresh.
		mes_on_off.setOnCheckedChangeListener(null);
		if (msg_on_off.equals("on")) {
			mes_on_off.setChecked(true);
		} else {
			mes_on_off.setChecked(false);
		}
		mes_on_off.setOnCheckedChangeListener(this);
		// Gender codes map to labels: "1", "2" and "0"; any other code leaves the label unchanged.
		if (Constants.userinfo.getGender().equals("1")) {
			set_gender.setText("男");
		} else if (Constants.userinfo.getGender().equals("2")) {
			set_gender.setText("女");
		} else if (Constants.userinfo.getGender().equals("0")) {
			set_gender.setText("保密");
		}

	}

	@Override
	public void onClick(View v) {
		// Editing screens are started for a result with STAR_SET so the rows refresh when they
		// return; the opinion and about screens are started without one because they do not touch
		// the profile.
		switch (v.getId()) {
		case R.id.set_back:
			finish();
			System.gc();
			break;
		case R.id.relative_head:
			showCustomAlertDialog();
			break;
		case R.id.relative_nickname:
			startActivityForResult(new Intent(this, NicknameActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_myname:
			startActivityForResult(new Intent(this, MyNameActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_phone:
			startActivityForResult(new Intent(this, phoneActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_address:
			startActivityForResult(new Intent(this, AddressActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_gender:
			startActivityForResult(new Intent(this, GenderActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_email:
			startActivityForResult(new Intent(this, EmailActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_love:
			startActivityForResult(new Intent(this, LoveActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_speciality:
			startActivityForResult(new Intent(this, SpecialityAvctivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_age:
			startActivityForResult(new Intent(this, AgeActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_stature:
			startActivityForResult(new Intent(this, StatureActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_weight:
			startActivityForResult(new Intent(this, WeightActivity.class),
					STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.clearDiskCache:
			// The toast is shown before both image caches are cleared; clearing runs regardless.
			ToastUtil.show(this, "成功清理本地缓存");
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			break;
		case R.id.relative_opinion:
			startActivity(new Intent(this, OpinionActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_about:
			startActivity(new Intent(this, AboutActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.out_button:
			out();
			break;
		}

	}

	/**
	 * 显示选择对话框
	 */
	private void showCustomAlertDialog() {
		// Action sheet with two choices, album or camera, each ending in an activity result
		// handled in onActivityResult.
		new ActionSheetDialog(SetActivity.this).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("去相册选择头像", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The GET_CONTENT action given to the constructor is replaced by
						// ACTION_PICK on the next line, so the picker is launched with PICK and an
						// image MIME filter.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, START_ALBUM_REQUESTCODE);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				}).addSheetItem("用相机更换头像", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The file name is a 17-digit timestamp down to milliseconds plus ".jpg",
						// so two shots taken in different milliseconds never reuse a name.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
						localTempImageFileName = formatter.format(System.currentTimeMillis()) + ".jpg";
						File filePath = FILE_PIC_SCREENSHOT;
						// The camera app writes into this directory, so it must exist before the
						// capture intent is sent.
						if (!filePath.exists()) {// 目录不存在的情况下，创建目录。
							filePath.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera write the full image to this file; the
						// result intent is not read for camera shots, and the path is rebuilt from
						// localTempImageFileName instead.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath, localTempImageFileName)));
						startActivityForResult(intent, CAMERA_WITH_DATA);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				}).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled pick, shot, crop or edit screen does nothing.
		if (resultCode == RESULT_OK) {
			String clip_path = null;
			switch (requestCode) {
			case START_ALBUM_REQUESTCODE:
				// A URI with an authority is treated as a content URI and resolved to a file path
				// through the MediaStore DATA column; a URI without one is used as a file path
				// directly.
				Uri uri = data.getData();
				String path;
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = this.getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// If the provider returns no cursor the method returns and no crop screen is
					// opened.
					if (null == cursor) {
						return;
					}
					cursor.moveToFirst();
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
				} else {
					path = uri.getPath();
				}
				startCropImageActivity(path);
				
				break;
			case CAMERA_WITH_DATA:
				// Rebuilds the exact path handed to the camera from the same directory and static
				// name.
				String path1 = new File(FILE_PIC_SCREENSHOT,
						localTempImageFileName).getAbsolutePath();
				startCropImageActivity(path1);
				break;
			case CROP_RESULT_CODE:
				// The crop screen returns the cropped file's path in the "crop_image" extra.
				clip_path = data.getStringExtra("crop_image");
				try (FileInputStream in = new FileInputStream(clip_path)) {
					// The image is decoded and re-encoded as JPEG at quality 100 only to log its
					// size; the file uploaded below is the cropped file itself, not this bitmap.
					Bitmap bitmap = BitmapFactory
							.decodeStream(in);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					// Integer division happens before the widening to double, so 1536 bytes logs
					// 1.0 rather than 1.5.
					double sizeKb = baos.toByteArray().length / 1024;
					Log.e("test", "大小=" + sizeKb);

				} catch (IOException e) {
					e.printStackTrace();
				}
				LogUtil.e("test", clip_path);
				// Upload runs even if the size logging above threw an IOException.
				File file = new File(clip_path);
				upImage(file);
				break;
			case STAR_SET:
				// A child editing screen returned OK, so its change is assumed to be in
				// Constants.userinfo and the rows are redrawn from it.
				initData();
				break;
			}
		}
	}

	private void startCropImageActivity(String path) {
		// Passes CROP_RESULT_CODE so the cropped path comes back through the CROP_RESULT_CODE case
		// above.
		ClipImageActivity.startActivity(SetActivity.this, path, CROP_RESULT_CODE);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// First step of the avatar change: posts the file as a multipart "attach[]" field with the m
	// and a routing parameters. If the file cannot be opened the exception is only printed and the
	// post is still sent without the attachment.
	private void upImage(File file) {
		RequestParams params = new RequestParams();
		params.put("m", "app_upload");
		params.put("a", "uploadface");
		try {
			params.put("attach[]", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The cookie store is persisted, so session cookies saved at login are sent with this
		// request.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);

		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://www.cityapp.example/center/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created when the request starts and cancelled in both
						// onSuccess and onFailure.
						mProgressDialog = DialogHelper
								.showProgressDialog(SetActivity.this);
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						mProgressDialog.cancel();
						String result = new String(arg2);
						LogUtil.e("test", "长传头像返回值=" + result);
						JSONObject json = null;
						try {
							json = new JSONObject(result);
							String ret = json.getString("ret");
							// A "ret" of "0" means success. finishUpImage is called before
							// userface is assigned, but its reply arrives later as a separate
							// callback, by which time the field below has been set.
							if (ret.equals("0")) {
								finishUpImage();
								JSONObject data = json.getJSONObject("data");
								userface = data.getString("userface");
								// Shows the new avatar at once with R.drawable.loading as
								// placeholder; Constants.userinfo is not updated here.
								AppApplication
										.getApp()
										.display(userface, sethead,
												R.drawable.loading);
							} else {
								ToastUtil.show(SetActivity.this, "上传图片失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						mProgressDialog.cancel();
						ToastUtil.show(SetActivity.this, R.string.network_error);
					}
				});
	}

	// Second step of the avatar change: tells the party endpoint to apply the uploaded head image.
	// Only on its success is the new URL written into Constants.userinfo, so other screens keep
	// the old avatar if this step fails. Failures are silent.
	private void finishUpImage() {
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "updatehead");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);

		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://party.cityapp.example/iapi.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						JSONObject json = null;
						try {
							json = new JSONObject(result);
							String ret = json.getString("ret");
							if (ret.equals("0")) {
								Constants.userinfo.setUserface(userface);
								AppApplication
										.getApp()
										.display(userface, sethead,
												R.drawable.loading);
							} else {
								ToastUtil.show(SetActivity.this, "上传图片失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}

	// Logs out on the server first; local session state is cleared only when the server answers
	// "ret" "0".
	private void out() {
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "logout");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://party.cityapp.example/iapi.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						mProgressDialog = DialogHelper
								.showProgressDialog(SetActivity.this);
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						mProgressDialog.cancel();
						String result = new String(arg2);
						JSONObject json = null;
						try {
							json = new JSONObject(result);
							String ret = json.getString("ret");
							// "msg" is read before "ret" is checked, so a reply without it throws
							// and the branch below is skipped entirely.
							String msg = json.getString("msg");
							if (ret.equals("0")) {
								ToastUtil.show(SetActivity.this, "退出成功");
								SharedPreferences sharedPreferences = 
										getSharedPreferences("user_info", Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								// Blanks the uid kept in the "user_info" preferences; commit
								// writes it synchronously before the screen changes.
								editor.putString("uid", "");
								editor.commit();
								
								// Replaces the push alias with the literal string "null" so this
								// device stops receiving pushes aimed at the old user's alias.
								putUid("null");
								// The shared model is cleared, which is why this screen finishes
								// immediately instead of refreshing from it.
								Constants.userinfo = null;
								startActivity(new Intent(SetActivity.this,
										MainActivity.class));
								finish();
								System.gc();
								overridePendingTransition(
										R.anim.in_from_right,
										R.anim.out_to_left);
							} else {
								// On a non-zero "ret" the server's own message is shown and the
								// user stays signed in.
								ToastUtil.show(SetActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						mProgressDialog.cancel();
						ToastUtil.show(SetActivity.this, R.string.network_error);
					}
				});
	}

	/**
	 * 设置推送的用户别名
	 * @param uid
	 */
	private void putUid(String uid) {
		// Registers the alias with JPush; the callback's result code and alias are only logged.
		JPushInterface.setAlias(SetActivity.this, uid,
				new TagAliasCallback() {
					@Override
					public void gotResult(int arg0, String arg1,
							Set<String> arg2) {
						LogUtil.e("test", "结果=" + arg0 + "------" + arg1 + "----"
								+ arg2);
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String msg_on_off = "";
		switch (buttonView.getId()) {
		case R.id.mes_on_off:
			if (mes_on_off.isChecked()) {
				// 开启推送
				JPushInterface.resumePush(getApplicationContext());
				msg_on_off = "on";
			} else {
				// 停止推送
				JPushInterface.stopPush(getApplicationContext());
				msg_on_off = "off";
			}
			// The local model is updated before the save request is sent, so the next initData
			// shows the new state whatever the server replies.
			Constants.userinfo.setMsg_on_off(msg_on_off);
			// HttpUtil posts the save and reports back through handler, which handles no message
			// codes, so a failed save is not rolled back.
			HttpUtil http = new HttpUtil(this, handler);
			RequestParams params = new RequestParams();
			params.put("mod", "user");
			params.put("code", "save");
			params.put("field", "msg_on_off");
			params.put("value", msg_on_off);
			http.postHttp(params);
			break;
		}

	}

	// Receiver for HttpUtil replies; every message falls through to the default handling.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
			}

		}
	};

	// Fetches the full profile and rebuilds Constants.userinfo from it, then redraws the rows.
	// Every key is read with getString, so a reply missing any one of them throws JSONException
	// and the old model is kept.
	private void userInfo() {
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "info");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://party.cityapp.example/iapi.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						mProgressDialog = DialogHelper.showProgressDialog(SetActivity.this);
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						mProgressDialog.cancel();
						String result = new String(arg2);
						JSONObject json = null;
						try {
							json = new JSONObject(result);
							String ret = json.getString("ret");
							// A non-zero "ret" is treated as an expired session and opens the
							// login screen.
							if (ret.equals("0")) {
								JSONObject data = json.getJSONObject("data");
								// The nested "android" object supplies the about text, download
								// and version fields for the Android bean stored on the user.
								JSONObject androidinfo = data
										.getJSONObject("android");
								String about = androidinfo.getString("about");
								String download = androidinfo
										.getString("download");
								String version = androidinfo
										.getString("version");
								Android android = new Android(version, about,
										download);
								UserInfo uerinfo = new UserInfo();
								uerinfo.setUid(data.getString("uid"));
								uerinfo.setUsername(data.getString("username"));
								uerinfo.setNickname(data.getString("nickname"));
								uerinfo.setGender(data.getString("gender"));
								uerinfo.setEmail(data.getString("email"));
								uerinfo.setUserface(data.getString("face"));
								uerinfo.setProvince(data.getString("province"));
								uerinfo.setCity(data.getString("city"));
								uerinfo.setArea(data.getString("area"));
								uerinfo.setFollow_count(data
										.getString("follow_count"));
								uerinfo.setLove(data.getString("love"));
								uerinfo.setSpeciality(data
										.getString("speciality"));
								uerinfo.setAge(data.getString("age"));
								uerinfo.setStature(data.getString("stature"));
								uerinfo.setWeight(data.getString("weight"));
								uerinfo.setMsg_on_off(data
										.getString("msg_on_off"));
								uerinfo.setValidate_idcard(data
										.getString("validate_idcard"));
								uerinfo.setValidate_organization(data
										.getString("validate_organization"));
								uerinfo.setVip_grade(data
										.getString("vip_grade"));
								uerinfo.setVip_grade_name(data
										.getString("vip_grade_name"));
								uerinfo.setVip_start(data.getString("vip_start"));
								uerinfo.setVip_end(data.getString("vip_end"));
								uerinfo.setUser_money(data
										.getString("user_money"));
								uerinfo.setJoin_event_count(data
										.getString("join_event_count"));
								uerinfo.setPost_event_count(data
										.getString("post_event_count"));
								uerinfo.setCollect_event_count(data
										.getString("collect_event_count"));
								uerinfo.setMy_name(data.getString("my_name"));
								uerinfo.setMy_phone(data.getString("my_phone"));
								uerinfo.setMy_address(data.getString("my_address"));
								uerinfo.setAndroid(android);
								
								// Replaces the shared model as a whole before initData reads it,
								// so the rows show only values from this reply.
								Constants.userinfo = uerinfo;
								
								initData();
							} else {
								ToastUtil.show(SetActivity.this, "请先登录");
								startActivity(new Intent(SetActivity.this,
										LoginActicity.class));
								overridePendingTransition(
										R.anim.in_from_right,
										R.anim.out_to_left);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						mProgressDialog.cancel();
						ToastUtil.show(SetActivity.this, R.string.network_error);
					}
				});
	}
}
