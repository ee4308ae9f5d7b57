/*
 * Shows and edits the signed-in user's profile. Fields are read from Constants.userinfo into the
 * text rows, each row opens an edit screen for a result, and a RESULT_OK return re-reads the
 * shared profile. A new avatar comes from the gallery or the camera, goes through
 * ClipImageActivity for cropping, and the cropped file is uploaded. A second request then returns
 * the userface that is saved back into Constants.userinfo. Each time the avatar address is loaded,
 * Task downloads it off the main thread into bitmap and posts message 0 to handler. The handler
 * shows it as the header background and draws a blurred, downscaled copy behind the header text
 * view.
 */
package com.eltetor.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.base.BaseActivity;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.FastBlur;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PersonalInformationActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Full-size header image; its rendered drawing cache is the source for the blurred copy.
	 */
	private ImageView personailnformation_head_bg;
	private RoundImageView personailnformation_myhead;
	/**
	 * Gets the blurred, downscaled header image as its background, so it must share a parent
	 * coordinate frame with the header image for the getLeft/getTop offsets in blur to line up.
	 */
	private TextView personailnformation__head_blur;
	private RelativeLayout relative_nickname, relative_name, relative_gender,
			relative_age, relative_address, relative_phone, relative_email,
			relative_love, relative_speciality, relative_stature,
			relative_weight;
	private ImageButton personlinformation_back;

	private final int START_ALBUM_REQUESTCODE = 1;// 调用相册
	private final int CAMERA_WITH_DATA = 2;// 调用相机
	private final int CROP_RESULT_CODE = 3;// 裁剪图片
	private final int STAR_SET = 4;// 资料更改成功，刷新图片
	/**
	 * Camera shots are written under external storage in City/images/screenshots; the folder is
	 * created on demand before the camera is launched.
	 */
	public static final String IMAGE_PATH = "City";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	// 照相之后返回的图片文件名
	private static String localTempImageFileName = "";
	/**
	 * Value labels filled by initData, one per clickable row above.
	 */
	private TextView set_nickname, set_name, set_gender, set_age, set_address,
			set_phone, set_email, set_love, set_speciality, set_stature,
			set_weight;

	/**
	 * One client is reused for both avatar requests; each request sets a persistent cookie store
	 * and a 30 second timeout on it before posting.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private Dialog mProgressDialog;
	public File UPFILENAME;
	/**
	 * Avatar address. initData sets it, the upload callbacks overwrite it, and Task reads it on a
	 * background thread.
	 */
	private String userface;
	/**
	 * Written by Task on a background thread and read by handler after Task finishes; it is null
	 * when the download or decode failed.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personailnformation);
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		personailnformation_head_bg = (ImageView) this
				.findViewById(R.id.personailnformation_head_bg);
		personailnformation_myhead = (RoundImageView) this
				.findViewById(R.id.personailnformation_myhead);
		personailnformation__head_blur = (TextView) this
				.findViewById(R.id.personailnformation__head_blur);

		relative_nickname = (RelativeLayout) this
				.findViewById(R.id.relative_nickname);
		relative_name = (RelativeLayout) this.findViewById(R.id.relative_name);
		relative_gender = (RelativeLayout) this
				.findViewById(R.id.relative_gender);
		relative_age = (RelativeLayout) this.findViewById(R.id.relative_age);
		relative_address = (RelativeLayout) this
				.findViewById(R.id.relative_address);
		relative_phone = (RelativeLayout) this.findViewById(R.id.relative_phone);
		relative_email = (RelativeLayout) this.findViewById(R.id.relative_email);
		relative_love = (RelativeLayout) this.findViewById(R.id.relative_love);
		relative_speciality = (RelativeLayout) this
				.findViewById(R.id.relative_speciality);
		relative_stature = (RelativeLayout) this
				.findViewById(R.id.relative_stature);
		relative_weight = (RelativeLayout) this
				.findViewById(R.id.relative_weight);
		personlinformation_back = (ImageButton) this
				.findViewById(R.id.personlinformation_back);

		set_nickname = (TextView) this.findViewById(R.id.set_nickname);
		set_name = (TextView) this.findViewById(R.id.set_name);
		set_gender = (TextView) this.findViewById(R.id.set_gender);
		set_age = (TextView) this.findViewById(R.id.set_age);
		set_address = (TextView) this.findViewById(R.id.set_address);
		set_phone = (TextView) this.findViewById(R.id.set_phone);
		set_email = (TextView) this.findViewById(R.id.set_email);
		set_love = (TextView) this.findViewById(R.id.set_love);
		set_speciality = (TextView) this.findViewById(R.id.set_speciality);
		set_stature = (TextView) this.findViewById(R.id.set_stature);
		set_weight = (TextView) this.findViewById(R.id.set_weight);

		relative_nickname.setOnClickListener(this);
		relative_name.setOnClickListener(this);
		relative_gender.setOnClickListener(this);
		relative_age.setOnClickListener(this);
		relative_address.setOnClickListener(this);
		relative_phone.setOnClickListener(this);
		relative_email.setOnClickListener(this);
		relative_love.setOnClickListener(this);
		relative_speciality.setOnClickListener(this);
		relative_stature.setOnClickListener(this);
		relative_weight.setOnClickListener(this);
		personlinformation_back.setOnClickListener(this);
		personailnformation_myhead.setOnClickListener(this);

	}

	private void initData() {
		// Copies every profile field into its label and then starts the avatar download; it runs
		// again after any edit screen returns with RESULT_OK.
		userface = Constants.userinfo.getUserface();
		String nickname = Constants.userinfo.getNickname();
		String email = Constants.userinfo.getEmail();
		String love = Constants.userinfo.getLove();
		String speciality = Constants.userinfo.getSpeciality();
		String age = Constants.userinfo.getAge();
		String stature = Constants.userinfo.getStature();
		String weight = Constants.userinfo.getWeight();
		String my_name = Constants.userinfo.getMy_name();
		String my_phone = Constants.userinfo.getMy_phone();
		String my_address = Constants.userinfo.getMy_address();
		set_nickname.setText(nickname);
		set_name.setText(my_name);
		set_address.setText(my_address);
		set_phone.setText(my_phone);
		set_email.setText(email);
		set_love.setText(love);
		set_speciality.setText(speciality);
		// An empty age, height or weight skips its unit suffix and leaves the label's current text
		// unchanged, so "25" becomes "25岁" but "" writes nothing.
		if (!age.equals("")) {
			set_age.setText(age + "岁");
		}
		if (!stature.equals("")) {
			set_stature.setText(stature + "CM");
		}
		if (!weight.equals("")) {
			set_weight.setText(weight + "KG");
		}

		// Gender codes "1", "2" and "0" map to male, female and undisclosed; any other code leaves
		// the label untouched.
		if (Constants.userinfo.getGender().equals("1")) {
			set_gender.setText("男");
		} else if (Constants.userinfo.getGender().equals("2")) {
			set_gender.setText("女");
		} else if (Constants.userinfo.getGender().equals("0")) {
			set_gender.setText("保密");
		}
		// Shows the avatar at once through the app's image loader, with the default user drawable
		// as placeholder, while Task fetches a copy for the header.
		AppApplication.getApp().display(userface, personailnformation_myhead,
				R.drawable.user);
		new Task().execute();
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so it is bound to that
	 * thread's looper. Message 0 is the only one acted on, sent when Task has finished.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppApplication.getApp().display(userface,
						personailnformation_myhead, R.drawable.loading);
				// The bitmap may be null here if the download failed; the blur pass then captures
				// whatever the header image currently draws.
				personailnformation_head_bg.setImageBitmap(bitmap);
				applyBlur();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Fetches an image over HTTP and decodes it. It returns null for a malformed URL, an I/O error
	 * or undecodable data. It blocks, so callers must stay off the main thread.
	 */
	public static Bitmap returnBitMap(String url) {

		URL myFileUrl = null;
		Bitmap bitmap = null;

		try {

			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}
		if (myFileUrl == null) {
			return bitmap;
		}
		try {

			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// A connect timeout of 0 means the connection waits indefinitely rather than timing
			// out.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * Defers the blur until the next pre-draw pass, when the views are laid out and measured, so
	 * the blur step sees real sizes and a current drawing cache.
	 */
	private void applyBlur() {
		personailnformation_head_bg.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener removes itself so the blur runs once per applyBlur call
						// instead of on every frame; returning true lets that frame draw.
						personailnformation_head_bg.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// Captures what the header image currently renders, including scaling, as
						// the bitmap to blur.
						personailnformation_head_bg.buildDrawingCache();

						Bitmap bmp = personailnformation_head_bg
								.getDrawingCache();
						blur(bmp, personailnformation__head_blur);

						return true;
					}
				});
	}

	/**
	 * Renders the part of bkg lying behind the view into a bitmap one eighth of the view's size,
	 * blurs it with radius 2, and sets it as the view's background. The small size keeps the blur
	 * cheap and softens the image further.
	 */
	private void blur(Bitmap bkg, View view) {
		float radius = 2;
		float scaleFactor = 8;
		// Integer truncation of the measured size: an 800 by 300 view gives a 100 by 37 overlay. A
		// view smaller than 8 pixels in either direction would give a zero size.
		Bitmap overlay = Bitmap.createBitmap(
				(int) (view.getMeasuredWidth() / scaleFactor),
				(int) (view.getMeasuredHeight() / scaleFactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Shifts by the view's left and top in overlay pixels, so the background region behind the
		// view lands at the overlay origin; top 40 moves the drawing up 5 pixels.
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
				/ scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// Bitmap filtering smooths the one-eighth downscale instead of sampling single pixels.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		view.setBackground(new BitmapDrawable(getResources(), overlay));
		// The header image is made visible only after the blurred copy is in place.
		personailnformation_head_bg.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personlinformation_back:
			finish();
			// Only asks the runtime for a garbage collection pass after finishing; the result is
			// not awaited.
			System.gc();
			break;
		case R.id.personailnformation_myhead:
			showCustomAlertDialog();
			break;
		// Every profile row opens its edit screen with request code STAR_SET, so onActivityResult
		// refreshes all labels from Constants.userinfo whichever row was edited.
		case R.id.relative_nickname:
			startActivityForResult(
					new Intent(PersonalInformationActivity.this,
							NicknameActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_name:
			startActivityForResult(new Intent(PersonalInformationActivity.this,
					MyNameActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_gender:
			startActivityForResult(
					new Intent(PersonalInformationActivity.this,
							GenderActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_age:
			startActivityForResult(new Intent(PersonalInformationActivity.this,
					AgeActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_address:
			startActivityForResult(new Intent(PersonalInformationActivity.this,
					AddressActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_phone:
			startActivityForResult(new Intent(PersonalInformationActivity.this,
					phoneActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_email:
			startActivityForResult(new Intent(PersonalInformationActivity.this,
					EmailActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_love:
			startActivityForResult(new Intent(PersonalInformationActivity.this,
					LoveActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_speciality:
			startActivityForResult(new Intent(PersonalInformationActivity.this,
					SpecialityAvctivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_stature:
			startActivityForResult(new Intent(PersonalInformationActivity.this,
					StatureActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.relative_weight:
			startActivityForResult(new Intent(PersonalInformationActivity.this,
					WeightActivity.class), STAR_SET);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	/**
	 * Offers two sources for a new avatar. Gallery results come back as START_ALBUM_REQUESTCODE
	 * and camera results as CAMERA_WITH_DATA, and both then go to cropping.
	 */
	private void showCustomAlertDialog() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("去相册选择头像", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// The intent is created for ACTION_GET_CONTENT but its action is
								// replaced by ACTION_PICK, so a picker limited to image types is
								// requested.
								Intent i = new Intent(Intent.ACTION_GET_CONTENT,
										null);
								i.setAction(Intent.ACTION_PICK);
								i.setType("image/*");
								startActivityForResult(i, START_ALBUM_REQUESTCODE);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
							}
						})
				.addSheetItem("用相机更换头像", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// 拍照
								// 指定调用相机拍照后照片的储存路径
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyyMMddHHmmssSSS");
								// Timestamp to the millisecond plus ".jpg" gives each shot a
								// unique name. It is stored in a static field because
								// onActivityResult needs the same name to find the file.
								localTempImageFileName = formatter
										.format(System.currentTimeMillis())
										+ ".jpg";
								final File filePath = FILE_PIC_SCREENSHOT;
								// The camera app is told to write into this folder, so it must
								// exist before launch; a failed mkdirs is not reported.
								if (!filePath.exists()) {
									filePath.mkdirs();
								}
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(filePath,
												localTempImageFileName)));
								startActivityForResult(intent, CAMERA_WITH_DATA);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
							}
						}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不是 RESULT_OK 时直接返回
		if (resultCode != RESULT_OK) {

			// Cancelled pickers, camera shots, crops and edit screens all end here without any
			// refresh.
			return;
		}

		switch (requestCode) {
		case START_ALBUM_REQUESTCODE:
			Uri uri = data.getData();
			String currentFilePath = "";
			// A URI with an authority is a content URI and is resolved to a file path through the
			// media DATA column; one without an authority is used as a plain file path.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaColumns.DATA }, null, null, null);
				// A null cursor abandons the avatar change without any message.
				if (null == cursor) {
					return;
				}
				cursor.moveToFirst();
				currentFilePath = cursor.getString(cursor
						.getColumnIndex(MediaColumns.DATA));
				cursor.close();
			} else {
				currentFilePath = uri.getPath();
			}
			startCropImageActivity(currentFilePath);
			break;

		case CAMERA_WITH_DATA:
			// The camera wrote its full image to the path chosen at launch, so the path is rebuilt
			// from the same folder and static file name.
			File out = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			String currentFilePath_camera = out.getAbsolutePath();
			startCropImageActivity(currentFilePath_camera);
			break;

		case CROP_RESULT_CODE:
			// ClipImageActivity returns the cropped image's file path in the "crop_image" extra.
			String clip_path = data.getStringExtra("crop_image");

			// Decodes the crop and re-encodes it as JPEG at quality 100, only to log its size in
			// kilobytes; the upload below sends the crop file as it is on disk.
			try (FileInputStream in = new FileInputStream(clip_path)) {
				Bitmap bitmap = BitmapFactory
						.decodeStream(in);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				double sizeKb = (baos.toByteArray().length) / 1024;
				Log.e("test", "大小=" + sizeKb);
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogUtil.e("test", clip_path);
			File file = new File(clip_path);
			// Starts the two-step avatar update: upload, then, on success, the follow-up request.
			upImage(file);

			break;
		case STAR_SET:
			// Any edit screen that returned RESULT_OK reloads all labels and restarts the header
			// download.
			initData();
			break;
		}
	}

	/**
	 * Cropping always reports back under CROP_RESULT_CODE, whichever source the image came from.
	 */
	private void startCropImageActivity(String currentFilePath) {
		ClipImageActivity.startActivity(PersonalInformationActivity.this,
				currentFilePath, CROP_RESULT_CODE);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Posts the image as a multipart form, with m=app_upload, a=uploadface and the file under
	 * attach[]. A progress dialog stays up until success or failure, and ret "0" in the JSON reply
	 * triggers finishUpImage.
	 */
	private void upImage(File file) {
		// 设置请求参数
		RequestParams params = new RequestParams();
		params.put("m", "app_upload");
		params.put("a", "uploadface");
		try {
			// If the file cannot be opened the exception is only printed, and the request is still
			// sent without an attach[] part.
			params.put("attach[]", file);
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		}
		// The persistent store lets both avatar requests send the cookies already saved for the
		// session.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://www.app-server.example/center/index.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// 开始执行前
				super.onStart();
				// The dialog is created in onStart so that both onSuccess and onFailure can cancel
				// it.
				mProgressDialog = DialogHelper
						.showProgressDialog(PersonalInformationActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 成功执行后
				mProgressDialog.cancel();
				String result = new String(responseBody);
				LogUtil.e("test", "长传头像返回值=" + result);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// finishUpImage only starts its request here. Its reply arrives later on the
					// main thread, so the userface read on the next lines is later overwritten by
					// the follow-up reply.
					if (ret.equals("0")) {
						finishUpImage();
						JSONObject data = json.getJSONObject("data");
						// A reply with ret "0" but no data object or userface key throws
						// JSONException, which is only printed.
						userface = data.getString("userface");

					} else {
						ToastUtil.show(PersonalInformationActivity.this, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				// 请求失败

				ToastUtil.show(PersonalInformationActivity.this,
						R.string.network_error);
			}
		});
	}

	/**
	 * Sends mod=user and code=updatehead with no file. On ret "0", the userface it returns becomes
	 * the stored avatar, and the header image and blur are refreshed.
	 */
	private void finishUpImage() {
		// 设置请求参数
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "updatehead");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30 * 1000);
		client.post("https://party.app-server.example/iapi.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 成功执行后

				String result = new String(responseBody);
				LogUtil.e("test", "最新长传头像返回值" + result);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					if (ret.equals("0")) {

						JSONObject data = json.getJSONObject("data");

						// Updates the shared profile first, so other screens and later initData
						// calls see the new avatar, then restarts the header download.
						userface = data.getString("userface");
						Constants.userinfo.setUserface(userface);
						new Task().execute();
					} else {
						ToastUtil.show(PersonalInformationActivity.this, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failures of this step show nothing and leave the previous avatar in place.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// 请求失败

			}
		});
	}

	/**
	 * Runs returnBitMap on a background thread, because that call blocks on the network, then
	 * signals handler once the bitmap field is set.
	 */
	class Task extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			bitmap = returnBitMap(userface);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute already runs on the main thread. Going through handler puts the header
			// update after any work already queued there.
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}

}
