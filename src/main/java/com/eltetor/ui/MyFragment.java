/*
 * Runs the "my" profile screen: on every resume it fills badges, counters and profile text from
 * the shared Constants.userinfo, and it opens other activities when profile rows are tapped. A
 * radio group switches between the profile panel and a gallery panel. Choosing the gallery posts
 * two requests to the same endpoint: one loads up to nine photos into a grid laid out as a single
 * row, the other loads the user's event posts into a list. Adding a photo runs a chain of activity
 * results (album pick or camera capture, then ClipImageActivity), uploads the cropped file and
 * reloads the grid. The uid field is set in initDta, so onResume must have run before the gallery
 * requests use it.
 */
package com.eltetor.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.adapter.DarenFunctionShowAdapter;
import com.eltetor.adapter.MyFuncticnShowAdapter;
import com.eltetor.adapter.MyShowGridAdapter;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.Image_listItem;
import com.eltetor.bean.PersonalShow;
import com.eltetor.bean.UsereEventShowItem;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.my.AgencyApprovaActivity;
import com.eltetor.ui.my.AttentionActivity;
import com.eltetor.ui.my.AuthenticationActivity;
import com.eltetor.ui.my.BalanceWithdrawlsActivity;
import com.eltetor.ui.my.CollectActivity;
import com.eltetor.ui.my.MyJoinActivity;
import com.eltetor.ui.my.MyReleaseActivity;
import com.eltetor.ui.my.UpgradeVIPActivity;
import com.eltetor.ui.photoshow.ImagePagerActivity;
import com.eltetor.view.ListViewForScrollView;
import com.eltetor.view.NoScrollGridView;
import com.eltetor.view.RoundImageView;
import com.eltetor.view.shear.ClipImageActivity;
import com.eltetor.widget.ActionSheetDialog;
import com.eltetor.widget.LoadMoreListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的
 *
 *
 */
@SuppressLint({"SimpleDateFormat", "SdCardPath"})
public class MyFragment extends Fragment implements View.OnClickListener{
	private RadioGroup mRadioGroup;
	private LinearLayout gallery_linear;
	private LinearLayout my_linear;
	private ImageButton my_set;
	private RelativeLayout list_identity;
	private RelativeLayout list_vip;
	private RelativeLayout list_institution;
	private RelativeLayout list_account;
	private RelativeLayout list_join;
	private RelativeLayout list_release;
	private RelativeLayout list_attention;
	private RelativeLayout list_collect;
	private RoundImageView myhead;

	private ImageView mvalidate_idcard;// 实名身份认证
	private ImageView mvip_grade_name;// vip等级
	private ImageView mvalidate_organization;// 机构认证
	private TextView tuser_money;// 用户余额
	private TextView tjoin_event_count;// 参与活动
	private TextView tpost_event_count;// 发布活动
	private TextView tfollow_count;// 关注度
	private TextView tcollect_event_count,my_name, my_province, my_city, my_area, my_gender;
	private NoScrollGridView my_personalshow_gridview;
	private LinearLayout myfuntionshow_linear;
	// Static list of full-size photo URLs, shared by the grid's click handler and the image
	// viewer; it is filled in the same loop as personalshows, so a grid position indexes the
	// matching URL.
	public static ArrayList<String> imageUrls;

	// One client is shared by all three requests; each call sets a new PersistentCookieStore, and
	// the 30000 ms timeout set by the upload and event calls stays on the client for later calls.
	AsyncHttpClient client = new AsyncHttpClient();
	// Directory used only by saveMyBitmap; the file name is appended directly, so the value must
	// end with a slash.
	private String imagepath = "/sdcard/img_interim/";
	private ImageView my_add_phote;
	private ProgressDialog mProgressDialog;
	private String TAG = "MyFragment";
	// Replaced by the data array of each successful photo-list response.
	private JSONArray data = new JSONArray();
	// Set in initDta from Constants.userinfo; validate_idcard and vip_grade decide whether onClick
	// opens the verification and upgrade screens, and uid is sent with both gallery requests.
	private String validate_idcard, vip_grade, vip_grade_name, uid;
	// Static, so every instance shares it; long presses flip it and pass it to the grid adapter.
	public static boolean isShowDelete = false;
	private MyShowGridAdapter myshowgridadapter;
	MyFuncticnShowAdapter myfunctionshowadapter = null;
	LoadMoreListView loadMoreListView = null;
	private ListViewForScrollView myfunctionshow_list;
	private ArrayList<PersonalShow> personalshows;
	// Request codes that let onActivityResult tell album, camera and crop results apart.
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int CAMERA_WITH_DATA = 2;// 判断是否是拍摄的照片
	private final int CROP_RESULT_CODE =3;
	// The camera writes its photo under external storage in City/images/screenshots, built from
	// these constants.
	public final static File FILE_SDCARD = Environment .getExternalStorageDirectory();
	public final static String IMAGE_PATH = "City";
	public final static File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);// 存放本地图片缓存
	public final static File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,"images/screenshots");// 存放照片的文件夹
	// Set when the camera is launched and read back in onActivityResult to find the captured file,
	// because the camera result carries no path.
	private static String localTempImageFileName = "";
	public File UPFILENAME;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates here; the views are looked up in onActivityCreated, after getView()
		// returns this layout.
		return inflater.inflate(R.layout.my, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mRadioGroup = (RadioGroup) getView().findViewById(R.id.my_radiogroup);
		gallery_linear = (LinearLayout) getView().findViewById(
				R.id.gallery_linear);
		my_linear = (LinearLayout) getView().findViewById(R.id.my_linear);
		my_set = (ImageButton) getView().findViewById(R.id.my_set);
		list_identity = (RelativeLayout) getView().findViewById(
				R.id.list_identity);
		list_vip = (RelativeLayout) getView().findViewById(R.id.list_vip);
		list_institution = (RelativeLayout) getView().findViewById(
				R.id.list_institution);
		list_account = (RelativeLayout) getView().findViewById(
				R.id.list_account);
		list_join = (RelativeLayout) getView().findViewById(R.id.list_join);
		list_release = (RelativeLayout) getView().findViewById(
				R.id.list_release);
		list_attention = (RelativeLayout) getView().findViewById(
				R.id.list_attention);
		list_collect = (RelativeLayout) getView()
				.findViewById(R.id.list_collect);
		myhead = (RoundImageView) getView().findViewById(R.id.myhead);
		mvalidate_idcard = (ImageView) getView().findViewById(
				R.id.validate_idcard);
		mvip_grade_name = (ImageView) getView()
				.findViewById(R.id.vip_grade_name);
		mvalidate_organization = (ImageView) getView().findViewById(
				R.id.validate_organization);
		tuser_money = (TextView) getView().findViewById(R.id.user_money);
		tjoin_event_count = (TextView) getView().findViewById(
				R.id.join_event_count);
		tpost_event_count = (TextView) getView().findViewById(
				R.id.post_event_count);
		tfollow_count = (TextView) getView().findViewById(R.id.follow_count);
		tcollect_event_count = (TextView) getView().findViewById(
				R.id.collect_event_count);
		my_name = (TextView) getView().findViewById(R.id.my_name);
		my_province = (TextView) getView().findViewById(R.id.my_province);
		my_city = (TextView) getView().findViewById(R.id.my_city);
		my_area = (TextView) getView().findViewById(R.id.my_area);
		my_gender = (TextView) getView().findViewById(R.id.my_gender);
		my_personalshow_gridview = (NoScrollGridView) getView().findViewById(
				R.id.my_personalshow_gridview);
		myfuntionshow_linear = (LinearLayout) getView().findViewById(
				R.id.myfuntionshow_linear);
		// Looked up in the host activity's view tree, not in this fragment's layout, so the
		// add-photo button must exist in the activity's layout or the listener call below fails.
		my_add_phote = (ImageView) getActivity().findViewById(
				R.id.my_add_phote);

		// 事件绑定
		my_add_phote.setOnClickListener(this);
		list_identity.setOnClickListener(this);
		list_vip.setOnClickListener(this);
		my_set.setOnClickListener(this);
		list_account.setOnClickListener(this);
		list_institution.setOnClickListener(this);
		list_join.setOnClickListener(this);
		list_release.setOnClickListener(this);
		list_attention.setOnClickListener(this);
		list_collect.setOnClickListener(this);
		// Switching tabs is handled by lister, which shows one panel, hides the other and loads
		// the gallery data.
		mRadioGroup.setOnCheckedChangeListener(lister);
		myfunctionshow_list = (ListViewForScrollView) getView().findViewById(
				R.id.myfunction_show);

		// A tap opens the viewer at the tapped index; this relies on imageUrls having the same
		// order as the adapter's items.
		my_personalshow_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageBrower(position, MyFragment.imageUrls);

			}
		});
		// A long press flips the shared delete flag and pushes it to the adapter; returning true
		// consumes the press so no click follows. The adapter is always set here, because the grid
		// only has items after getPersonalShow has set it.
		my_personalshow_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, int position,long id){ 
						if(isShowDelete){
							isShowDelete=false;
						}else{
							isShowDelete=true;
						}
						myshowgridadapter.setIsShowDelete(isShowDelete);

						
						return true; 
					}	
		       
		 });
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so changes made in the activities opened from this screen show
		// when the user returns.
		initDta();
	}

	private void initDta() {
		String userface = Constants.userinfo.getUserface();// 头像
		validate_idcard = Constants.userinfo.getValidate_idcard();// 实名认证
		vip_grade_name = Constants.userinfo.getVip_grade_name();// VIP等级
		vip_grade = Constants.userinfo.getVip_grade();// VIP等级
		String validate_organization = Constants.userinfo
				.getValidate_organization();// 机构认证
		String user_money = Constants.userinfo.getUser_money();// 用户余额
		String join_event_count = Constants.userinfo.getJoin_event_count();// 参与活动
		String post_event_count = Constants.userinfo.getPost_event_count();// 发布活动
		String follow_count = Constants.userinfo.getFollow_count();// 关注度
		String collect_event_count = Constants.userinfo.getCollect_event_count();// 收藏
		uid = Constants.userinfo.getUid();

		// "0" shows the attestation icon and also lets onClick open the verification screen; any
		// other value shows the gray icon.
		if (validate_idcard.equals("0")) {
			mvalidate_idcard.setBackgroundResource(R.drawable.attestation);
		} else {
			mvalidate_idcard.setBackgroundResource(R.drawable.attestation_gray);
		}
		// The upgrade icon set for grade "0" is replaced by the name checks below when the grade
		// name is gold, silver or copper; any other name keeps the previous background.
		if (vip_grade.equals("0")) {
			mvip_grade_name.setBackgroundResource(R.drawable.vip_upgrade);
		}
		if (vip_grade_name.equals("金牌")) {
			mvip_grade_name.setBackgroundResource(R.drawable.gold_card);
		} else if (vip_grade_name.equals("银牌")) {
			mvip_grade_name.setBackgroundResource(R.drawable.silver_card);
		}else if (vip_grade_name.equals("铜牌")){
			mvip_grade_name.setBackgroundResource(R.drawable.copper_card);
		}
		if (validate_organization.equals("0")) {
			mvalidate_organization.setBackgroundResource(R.drawable.attestation);
		} else {
			mvalidate_organization.setBackgroundResource(R.drawable.attestation_gray);
		}

		tuser_money.setText(user_money);
		tjoin_event_count.setText(join_event_count);
		tpost_event_count.setText(post_event_count);
		tfollow_count.setText(follow_count);
		tcollect_event_count.setText(collect_event_count);
		my_name.setText(Constants.userinfo.getNickname());
		my_province.setText(Constants.userinfo.getProvince());
		my_city.setText(Constants.userinfo.getCity());
		my_area.setText(Constants.userinfo.getArea());
		// Codes 0, 1 and 2 map to private, male and female; any other value leaves the earlier
		// text unchanged.
		if (Constants.userinfo.getGender().equals("0")) {
			my_gender.setText("保密");
		} else if (Constants.userinfo.getGender().equals("1")) {
			my_gender.setText("男");
		} else if (Constants.userinfo.getGender().equals("2")) {
			my_gender.setText("女");
		}
		// Loads the avatar through the application's display helper, with R.drawable.user as the
		// fallback image.
		AppApplication.getApp().display(userface, myhead, R.drawable.user);
	}

	// Each time the gallery tab is chosen, both requests run again and replace the grid and list
	// contents.
	private RadioGroup.OnCheckedChangeListener lister = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_my:
				my_linear.setVisibility(View.VISIBLE);
				gallery_linear.setVisibility(View.GONE);
				break;
			case R.id.radio_gallery:
				my_linear.setVisibility(View.GONE);
				gallery_linear.setVisibility(View.VISIBLE);

				getPersonalShow();
				getUsereventshow();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Most rows open an activity with the same slide-in-from-right animation; the photo button
		// opens the source picker instead.
		switch (v.getId()) {
		case R.id.my_set:
			Intent intent = new Intent(getActivity(), SetActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);

			break;
		case R.id.list_identity:
			// Only an unverified user ("0") is taken to the verification screen; for other values
			// the tap does nothing.
			if (validate_idcard.equals("0")) {
				Intent intent1 = new Intent(getActivity(),
						AuthenticationActivity.class);
				startActivity(intent1);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.list_vip:
			// Only grade "0" opens the upgrade screen; members with a grade get no response to the
			// tap.
			if (vip_grade.equals("0")) {
				Intent intent2 = new Intent(getActivity(),
						UpgradeVIPActivity.class);
				startActivity(intent2);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.list_institution:
			Intent intent3 = new Intent(getActivity(),
					AgencyApprovaActivity.class);
			startActivity(intent3);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.list_account:
			Intent intent4 = new Intent(getActivity(),
					BalanceWithdrawlsActivity.class);
			startActivity(intent4);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.list_join:
			// 我的参与
			Intent intent5 = new Intent(getActivity(), MyJoinActivity.class);
			startActivity(intent5);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.list_release:
			// 我的发布
			Intent intent6 = new Intent(getActivity(), MyReleaseActivity.class);
			startActivity(intent6);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.list_attention:
			// 我的关注
			Intent intent7 = new Intent(getActivity(), AttentionActivity.class);
			startActivity(intent7);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.list_collect:
			// 我的收藏
			Intent intent8 = new Intent(getActivity(), CollectActivity.class);
			startActivity(intent8);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.my_add_phote:
			showCustomAlertDialog();
			break;

		}

	};

	// Shows a two-item sheet: album pick returns with request code 1 and camera capture with code
	// 2; both results then go on to cropping.
	private void showCustomAlertDialog() {
		new ActionSheetDialog(getActivity())
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("去相册中选择", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT, null);
								intent.setAction(Intent.ACTION_PICK);
								intent.setType("image/*");
								startActivityForResult(intent,
										START_ALBUM_REQUESTCODE);
								getActivity().overridePendingTransition(
										R.anim.in_from_right, R.anim.out_to_left);
							}
						})
				.addSheetItem("用相机拍摄", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// The name runs from year to millisecond and ends in ".jpg", so
								// each capture gets its own file unless two start within the same
								// millisecond.
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyyMMddHHmmssSSS");
								MyFragment.localTempImageFileName = formatter.format(System
												.currentTimeMillis()) + ".jpg";
								// mkdirs also creates the missing parent City and images folders.
								if (!FILE_PIC_SCREENSHOT.exists()) {// 判断文件是否存在，若不存在创建文件夹
									FILE_PIC_SCREENSHOT.mkdirs();
								}
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// EXTRA_OUTPUT makes the camera write to this file, so
								// onActivityResult rebuilds the same path from
								// localTempImageFileName.
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												FILE_PIC_SCREENSHOT,
												MyFragment.localTempImageFileName)));
								startActivityForResult(intent, CAMERA_WITH_DATA);
								getActivity().overridePendingTransition(
										R.anim.in_from_right, R.anim.out_to_left);
							}
						}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码为成功时
		Uri uri;
		String path; 
		// Canceled or failed results are ignored, so backing out of the picker, camera or cropper
		// changes nothing.
		if (resultCode == getActivity().RESULT_OK) {
			
			switch (requestCode) {
			case START_ALBUM_REQUESTCODE:
				// 设置图片
				uri= data.getData();
				path = null;
				// A content URI has an authority, so the file path is read from its MediaStore
				// DATA column; a file URI has an empty authority and its path is used directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getActivity().getContentResolver().query(
							uri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// With no cursor the whole result is dropped and cropping never starts.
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
				// 照相
				String imagePath = new File(FILE_PIC_SCREENSHOT,localTempImageFileName).getAbsolutePath();
				startCropImageActivity(imagePath);
				break;
			case CROP_RESULT_CODE:
				//剪切返回
				String clip_path = data.getStringExtra("crop_image");
				// 记录图片大小
				try (FileInputStream in = new FileInputStream(clip_path)) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					double sizeKb = (baos.toByteArray().length) / 1024;
					Log.e("test", "大小=" + sizeKb);
				} catch (IOException e) {
					e.printStackTrace();
				}
			    
				LogUtil.e("test",clip_path);
				File file=new File(clip_path);
				try {
					// RequestParams.put declares FileNotFoundException for a missing file; it is
					// caught here, so no upload is made.
					upImage(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			
		}
	}

	/**
	 * 启动裁剪
	 * @param resultUrl 加载图片路径
	 */
	private void startCropImageActivity(String resultUrl) {
		// Passes the source image under the "path" extra; onActivityResult reads the crop output
		// back from the "crop_image" extra under CROP_RESULT_CODE.
		Intent intent = new Intent();
		intent.setClass(getActivity(), ClipImageActivity.class);
		intent.putExtra("path", resultUrl);
		startActivityForResult(intent, CROP_RESULT_CODE);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * 读取图片尺寸后解码图片
	 */
	public static final Bitmap lessenUriImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 只读取图片的宽，高
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	// 将图片保存为jpg文件
	public File saveMyBitmap(String filename, Bitmap bit) {
		File dir = new File(imagepath);
		if (!dir.exists()) {
			dir.mkdir();
		}

		File f = new File(imagepath + filename + ".jpg");
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			bit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e1) {
			f = null;
			e1.printStackTrace();
		}
		return f;
	}

	// Posts the file as a multipart "userfile" field. A progress dialog is shown on start and
	// canceled on both success and failure; ret "0" reloads the photo grid and any other ret shows
	// a toast.
	private void upImage(File file) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("mod", "upload");
		params.put("code", "image");
		params.put("userfile", file);
		params.put("module", "photo");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						mProgressDialog = DialogHelper
								.showProgressDialog(getActivity());
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mProgressDialog.cancel();
						// The body is decoded with the platform default charset before JSON
						// parsing; a missing "ret" key throws JSONException, which is only
						// printed.
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							String ret = json.getString("ret");
							if (ret.equals("0")) {
								getPersonalShow();

							} else {
								ToastUtil.show(getActivity(),
										"没有该用户");

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mProgressDialog.cancel();
						ToastUtil.show(getActivity(), R.string.network_error);
					}
				});

	}

	/**
	 * 获取个人秀列表 请求参数： uid 当前用户的id， num 每次加载获取的数据数量
	 */
	public void getPersonalShow() {
		// Cleared at once so the viewer never pairs old URLs with the new request; num "9" asks
		// the server for at most nine photos.
		imageUrls = new ArrayList<String>();
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "photo");
		params.put("uid", uid);
		params.put("num", "9");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(myCookieStore);
		client.post("https://api.example/iapi.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						LogUtil.e("test", "我的获取个人秀" + result);
						// Both lists are rebuilt for every response, so repeated tab switches
						// replace the grid contents instead of appending duplicates.
						personalshows = new ArrayList<PersonalShow>();
						imageUrls = new ArrayList<String>();
						try {
							JSONObject json = new JSONObject(result);
							String ret = json.getString("ret");
							if (ret.equals("0")) {
								data = json.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject oj = data.getJSONObject(i);
									String id = oj.getString("id");
									String image = oj.getString("image");// 大图
									String thumb = oj.getString("thumb");// 小图

									personalshows.add(new PersonalShow(id,image, thumb));
									imageUrls.add(image);
								}

								// Must run after imageUrls is filled, because the grid width and
								// column count are computed from its size.
								setGridView();
								myshowgridadapter = new MyShowGridAdapter(
										getActivity(), personalshows);
								my_personalshow_gridview
										.setAdapter(myshowgridadapter);

							} else if (ret.equals("7")) {
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show(getActivity(), R.string.network_error);
					}
				});
	}

	// Sizes the grid so every photo sits in one row wider than the screen. For example, with 3
	// photos and density 2.0 the grid is 3 × (115 + 4) × 2 = 714 px wide, each column is 230 px,
	// and 3 columns are set.
	private void setGridView() {
		int size = imageUrls.size();
		int length = 115;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		my_personalshow_gridview.setLayoutParams(params);// 设置GirdView布局参数,横向布局的关键
		my_personalshow_gridview.setColumnWidth(itemWidth); // 设置列表项宽
		my_personalshow_gridview.setHorizontalSpacing(5); // 设置列表项水平间距
		my_personalshow_gridview.setStretchMode(GridView.NO_STRETCH);
		my_personalshow_gridview.setNumColumns(size); // 设置列数量=列表集合数

	}

	/**
	 * 打开图片查看器
	 * 
	 * @param position 当前图片位置
	 * @param urls2 图片地址列表
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		// The viewer gets the full URL list and the start index, so it can page through every
		// photo from the one tapped.
		Intent intent = new Intent(getActivity(),ImagePagerActivity.class);

		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * 我的活动的发布/转发动态 请求参数 mod: public code: usereventshow uid 用户id page
	 * 页码 count 数量
	 */
	private void getUsereventshow() {
		// Built fresh per call and handed to a new adapter on success, so earlier results are
		// replaced rather than appended.
		ArrayList<UsereEventShowItem> darenuseritems = new ArrayList<UsereEventShowItem>();
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "usereventshow");
		params.put("uid", uid);
		// Only page 1 with up to 200 posts is requested; later pages are never fetched.
		params.put("count", "200");
		params.put("page", "1");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							String ret = json.getString("ret");
							if (ret.equals("0")) {
								// Each post is read with getString and getJSONArray, which throw
								// on a missing key; one malformed post abandons the whole parse,
								// so neither the list nor the panel is updated.
								JSONArray data = json.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									ArrayList<Image_listItem> imagelistitem = new ArrayList<Image_listItem>();
									JSONObject oj = data.getJSONObject(i);
									String tid = oj.getString("tid");
									// This uid is the post's own uid from the response and hides
									// the field for the rest of the loop body.
									String uid = oj.getString("uid");
									String eid = oj.getString("eid");
									String event_create_uid = oj
											.getString("event_create_uid");
									String nickname = oj.getString("nickname");
									String username = oj.getString("username");
									String userface = oj.getString("userface");
									String content = oj.getString("content");
									String datetime = oj.getString("datetime");// 时间
									String datetimetamp = oj
											.getString("datetimetamp");// 时间戳
									String forwards = oj.getString("forwards");// 转发
									String replys = oj.getString("replys");// 回复
									String check_status = oj
											.getString("check_status");// 是否全部通过审核
									String reason = oj.getString("reason");// 审核不通过的原因
									JSONArray image_list = oj
											.getJSONArray("image_list");
									// Collects each post's images with their ids, original URLs
									// and sizes into the list stored on that post's item.
									for (int j = 0; j < image_list.length(); j++) {
										String image_id = image_list
												.getJSONObject(j).getString(
														"image_id");
										String image_original = image_list
												.getJSONObject(j).getString(
														"image_original");
										String image_width = image_list
												.getJSONObject(j).getString(
														"image_width");
										String image_height = image_list
												.getJSONObject(j).getString(
														"image_height");
										imagelistitem.add(new Image_listItem(
												image_id, image_original,
												image_width, image_height));
									}
									LogUtil.e("test", "图片="
											+ imagelistitem.toString());

									darenuseritems.add(new UsereEventShowItem(
											eid, tid, uid, event_create_uid,
											username, nickname, userface,
											content, datetime, datetimetamp,
											forwards, replys, check_status,
											reason, imagelistitem));
								}
								// The panel is shown only when ret is "0"; any other ret hides it,
								// but a network failure only shows a toast and leaves the panel as
								// it was.
								myfuntionshow_linear.setVisibility(View.VISIBLE);
								DarenFunctionShowAdapter darenfunctionshowadapter = new DarenFunctionShowAdapter(
										getActivity(), darenuseritems);
								myfunctionshow_list
										.setAdapter(darenfunctionshowadapter);
								LogUtil.e("test", TAG + "darenuseritems"
										+ darenuseritems);

							} else {
								myfuntionshow_linear.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show(getActivity(), R.string.network_error);
					}
				});
	}
}
