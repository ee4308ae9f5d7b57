/*
 * Collects the details of a new event, its type, times, address, coordinates, description, fee,
 * head count and up to six photos, and forwards them to PreviewActivity. onCreate starts a
 * one-shot location fix, whose result triggers a nearby POI search that fills the address
 * suggestions, and in parallel downloads the event types for the spinner. Each photo slot click
 * records the slot in flag, opens the gallery or camera, routes the result through cropping into
 * UPFILENAME, uploads it, and stores the returned id and path at that slot's index. The release
 * button only proceeds when every required field and at least one uploaded image are present.
 */
package com.eltetor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.bean.EvenType;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.JudgeDate;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ScreenInfo;
import com.eltetor.tool.ToastUtil;
import com.eltetor.view.InstantAutoComplete;
import com.eltetor.view.WheelMain;
import com.eltetor.widget.ActionSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ReleaseActivity extends BaseActivity implements View.OnClickListener {
	private EditText theme, begin_time, end_time, release_introduction,release_money,release_people,release_wear,release_time;
	private InstantAutoComplete address;
	/**
	 * Six photo slots; slot n corresponds to index n-1 in imageurls and in the comma list held by
	 * imageids.
	 */
	private ImageView add_1, add_2, add_3, add_4, add_5, add_6;
	public static final String IMAGE_PATH = "City";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD,
			IMAGE_PATH);
	/**
	 * Directory where picked, captured and cropped images are written before upload; it is created
	 * on demand when a photo source is chosen.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	/**
	 * Timestamp-based name of the most recent image file, regenerated each time a photo source is
	 * chosen so each pick gets a fresh file.
	 */
	private static String localTempImageFileName = "";
	/**
	 * The file shared by the picker, camera, crop, upload and preview steps; it must still point
	 * at the current image when onActivityResult runs.
	 */
	public File UPFILENAME;
	private TextView release_title;
	private ImageButton release_back;
	private Button release_text;
	private Spinner release_stype;
	/**
	 * mProgressDialog is shared: the one opened in onCreate waits for the POI result or a location
	 * error, and upimage replaces it with its own upload dialog, so those callbacks cancel
	 * whichever dialog is current.
	 */
	private ProgressDialog mProgressDialog,mProgressDialog1;// loading
	private ArrayAdapter<String> arr_adapter;
	WheelMain wheelMain;
	/**
	 * Slot number 1 to 6 of the photo being replaced or added; set on click and read later by the
	 * upload callback and showPhoto, so it must not change while an upload is pending.
	 */
	private int flag;
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Used only by showTimeDialog to try to seed the picker from the begin time text.
	 */
	DateFormat dateFormat = new SimpleDateFormat("MM-dd");
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Request code for the camera capture; its result is sent on to cropping rather than uploaded
	 * directly.
	 */
	private final int SYS_INTENT_REQUEST = 0xFF01;
	/**
	 * Request code for the gallery crop result and for the crop after a camera shot; both end in
	 * an upload.
	 */
	private final int CAMERA_INTENT_REQUEST = 0xFF02;
	private Uri imageUri;
	private PoiSearch mPoiSearch = null;
	/**
	 * Remain null until the location listener receives a usable fix, which keeps the release check
	 * failing until then.
	 */
	private String latitude, longitude;
	/**
	 * Suggestion names for the address field; entries are appended and never cleared.
	 */
	private ArrayList<String> input = new ArrayList<String>();
	private ArrayList<String> imageurls = new ArrayList<String>();
	/**
	 * Uploaded image ids, comma-joined with a trailing comma, for example "11,12,".
	 */
	private StringBuffer imageids = new StringBuffer();
	/**
	 * Parallel to data_list: data_list holds the names shown in the spinner and eventypes maps
	 * each name back to its type code.
	 */
	private ArrayList<EvenType> eventypes = new ArrayList<EvenType>();
	private List<String> data_list = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release);
		// The listener is registered and options applied before start() so that the first fix is
		// delivered with these settings.
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		initLocation();
		mLocationClient.start();
		initView();
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		// Stays up until the POI search returns or the location listener reports an error type.
		mProgressDialog = DialogHelper.showProgressDialog(this);
		mProgressDialog.show();
		getType();
	}

	private void initView() {
		theme = (EditText) findViewById(R.id.release_theme);
		address = (InstantAutoComplete) findViewById(R.id.release_address);
		begin_time = (EditText) findViewById(R.id.release_begin_time);
		end_time = (EditText) findViewById(R.id.release_end_time);
		release_money=(EditText)findViewById(R.id.release_money);
		release_people=(EditText)findViewById(R.id.release_people);
		release_time=(EditText)findViewById(R.id.release_time);
		release_wear=(EditText)findViewById(R.id.release_wear);
		release_introduction = (EditText) findViewById(R.id.release_introduction);
		release_stype = (Spinner) findViewById(R.id.release_stype);
		release_title = (TextView) findViewById(R.id.release_title);
		release_text = (Button) findViewById(R.id.release);
		release_back = (ImageButton) findViewById(R.id.release_back);
		begin_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		release_time.setOnClickListener(this);
		release_text.setOnClickListener(this);
		release_back.setOnClickListener(this);
		Calendar calendar=Calendar.getInstance();
		// Default text is year-month-day with an unpadded month and day and a time of 0:0,
		// matching neither "MM-dd" nor a padded format.
		begin_time.setText(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE)+" "+"0:0");
		end_time.setText(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE)+" "+"0:0");
		add_1 = (ImageView) findViewById(R.id.add_1);
		add_2 = (ImageView) findViewById(R.id.add_2);
		add_3 = (ImageView) findViewById(R.id.add_3);
		add_4 = (ImageView) findViewById(R.id.add_4);
		add_5 = (ImageView) findViewById(R.id.add_5);
		add_6 = (ImageView) findViewById(R.id.add_6);
		add_1.setOnClickListener(this);
		add_2.setOnClickListener(this);
		add_3.setOnClickListener(this);
		add_4.setOnClickListener(this);
		add_5.setOnClickListener(this);
		add_6.setOnClickListener(this);
		release_stype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the spinner position, which equals the data_list index because the
				// adapter is built from data_list.
				release_title.setText("发布" + data_list.get(arg2));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release:
			String type="";
			// Finds the type code for the selected spinner name; if several entries share a name
			// the last one wins, and no match leaves type empty so validation fails.
			for (int i=0;i<eventypes.size();i++) {
				if (release_stype.getSelectedItem().toString().equals(eventypes.get(i).getName())) {
					type=eventypes.get(i).getType();
				}
			}
			// Required fields: theme, type, both times, address, coordinates, introduction, at
			// least one uploaded image id, money and head count; release_time is sent but not
			// checked.
			if (!theme.getText().toString().equals("") && !type.equals("")
					&& !begin_time.getText().toString().equals("")
					&& !end_time.getText().toString().equals("")
					&& !address.getText().toString().equals("")
					&& longitude != null && !longitude.equals("")
					&& latitude != null && !latitude.equals("")
					&& !release_introduction.getText().toString().equals("")
					&& !imageids.toString().equals("")
					&& !release_money.getText().toString().equals("") 
					&& !release_people.getText().toString().equals("")
					&& !imageurls.equals("") && !imageurls.equals(null)) {
				Intent intent = new Intent();
				intent.putExtra("name", theme.getText().toString());
				intent.putExtra("type", type);
				intent.putExtra("start_time", begin_time.getText().toString());
				intent.putExtra("end_time", end_time.getText().toString());
				intent.putExtra("address", address.getText().toString());
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("content", release_introduction.getText()
						.toString());
				// Passed with its trailing comma, as built by upimage.
				intent.putExtra("imageids", imageids.toString());
				intent.putExtra("money", release_money.getText()
						.toString());
				intent.putExtra("call_num", release_people.getText()
						.toString());
				intent.putExtra("time", release_time.getText()
						.toString());
				// Sent as a serializable String ArrayList in slot order, parallel to the ids.
				intent.putExtra("imageurls", imageurls);
				intent.setClass(this, PreviewActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				ToastUtil.show(this, "请填写完整信息");
			}
			break;
		case R.id.release_back:
			finish();
			System.gc();
			break;
		case R.id.release_begin_time:
			// The argument tells the dialog which field receives the chosen time: 1 begin, 2 end,
			// any other value release_time.
			showTimeDialog(1);
			break;
		case R.id.release_end_time:
			showTimeDialog(2);
			break;
		case R.id.release_time:
			showTimeDialog(3);
			break;
		case R.id.add_1:
			// Each slot sets flag before opening the source sheet; the upload result later uses it
			// to decide replace or append.
			flag = 1;
			showCustomAlertDialog();
			break;
		case R.id.add_2:
			flag = 2;
			showCustomAlertDialog();
			break;
		case R.id.add_3:
			flag = 3;
			showCustomAlertDialog();
			break;
		case R.id.add_4:
			flag = 4;
			showCustomAlertDialog();
			break;
		case R.id.add_5:
			flag = 5;
			showCustomAlertDialog();
			break;
		case R.id.add_6:
			flag = 6;
			showCustomAlertDialog();
			break;
		}
	}

	/**
	 * 获取活动类型
	 */
	private void getType() {
		// Asks the server for the event type list; the response fills eventypes and data_list and
		// then the spinner.
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "geteventtype");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		// A fresh PersistentCookieStore is attached for each request, reusing the cookies saved in
		// the app's preferences.
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog1 = DialogHelper.showProgressDialog(ReleaseActivity.this);
				mProgressDialog1.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Dismissed before parsing so a malformed response still clears the dialog.
				mProgressDialog1.cancel();
				String result = new String(responseBody);
				LogUtil.e("test", "----------" + result);
				JSONObject json;
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");
					// Only ret "0" adds entries; otherwise the spinner is still given an adapter,
					// just an empty one.
					if (ret.equals("0")) {
						JSONArray data = json.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject oj = data.getJSONObject(i);
							String name = oj.getString("name");
							String type = oj.getString("type");
							String count = oj.getString("count");
							eventypes.add(new EvenType(name, type, count));
							data_list.add(name);
						}
					}
					arr_adapter = new ArrayAdapter<String>(
							ReleaseActivity.this, R.layout.myspinner, data_list);
					// 设置下拉列表的风格
					arr_adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 将adapter 添加到spinner中
					release_stype.setAdapter(arr_adapter);
					// The selection listener may not fire for the initial item, so the title is
					// set here from the first type.
					if (!data_list.isEmpty()) {
						release_title.setText("发布" + data_list.get(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog1.cancel();
				ToastUtil.show(ReleaseActivity.this, R.string.network_error);
			}
		});
	}
    /**
     * Configures continuous high-accuracy fixes every second with address info; the listener stops
     * the client itself after the first usable fix.
     */
    private  void initLocation(){
   	 LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系
        int span=1000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        mLocationClient.setLocOption(option);

   	 
    }
	/**
	 * Builds a wheel date-time picker in a dialog; the final flag selects which field receives
	 * WheelMain.getTime() when confirmed.
	 */
	private void showTimeDialog(final int flag) {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		// The picker is always seeded from begin_time, even when editing end_time or release_time;
		// if the text is not an "MM-dd" date, the current date is used.
		String time = begin_time.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// 时间选择器
		wheelMain.initDateTimePicker(year, month, day);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel passes a null listener, so dismissing leaves all fields
								// unchanged.
								if (flag == 1) {
									begin_time.setText(wheelMain.getTime());
								} else if (flag == 2) {
									end_time.setText(wheelMain.getTime());
								}else{
									release_time.setText(wheelMain.getTime());
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 从相册或拍照上传照片接口
	 * 
	 * @param file
	 */
	private void upimage(File file) {
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "upeventpic");
		try {
			// If the file is missing the exception is only logged and the request is still posted
			// without a picture.
			params.put("pic", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Replaces the shared mProgressDialog reference, so the dialog opened in onCreate
				// is no longer reachable from here.
				mProgressDialog = DialogHelper
						.showProgressDialog(ReleaseActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				LogUtil.e("test", "----------" + result);
				JSONObject json;
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// A non-zero ret shows the server's msg and leaves ids, urls and slots
					// untouched.
					if (ret.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						String img_id = data.getString("img_id");
						String img_path = data.getString("img_path");
						// Replace when the slot already has an image, else append. Example:
						// imageids "11,12," and flag 1 split to ["11","12"] (split drops the
						// trailing empty part), become ["30","12"], and are rejoined as "30,12,".
						// With two images and flag 3 the new id is appended instead.
						if (flag <= imageurls.size()) {
							String[] ids = imageids.toString().split(",");
							ids[flag - 1] = img_id;
							imageids = new StringBuffer(TextUtils.join(",", ids) + ",");
							imageurls.set(flag - 1, img_path);
						} else {
							imageids.append(img_id + ",");
							imageurls.add(img_path);
						}
						// Reads UPFILENAME again, so it shows the file just uploaded as long as no
						// other pick has started meanwhile.
						showPhoto();
					} else {
						ToastUtil.show(ReleaseActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(ReleaseActivity.this, R.string.network_error);
			}
		});
	}

	/**
	 * Offers gallery or camera; both create a new timestamped file under FILE_PIC_SCREENSHOT and
	 * point UPFILENAME and imageUri at it.
	 */
	private void showCustomAlertDialog() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("去相册中选择", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							public void onClick(int which) {
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyyMMddHHmmssSSS");
								localTempImageFileName = formatter
										.format(System.currentTimeMillis())
										+ ".jpg";
								File filePath = FILE_PIC_SCREENSHOT;
								if (!filePath.exists()) {
									filePath.mkdirs();
								}
								UPFILENAME = new File(filePath,
										localTempImageFileName);
								imageUri = Uri.fromFile(UPFILENAME);
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");// 相片类型
								// Asks the picker to crop to 4:3 at 800x600 and write the JPEG
								// into imageUri instead of returning bitmap data.
								intent.putExtra("crop", "true");
								// aspectX , aspectY :宽高的比例
								intent.putExtra("aspectX", 4);
								intent.putExtra("aspectY", 3);
								// outputX , outputY : 裁剪图片宽高
								intent.putExtra("outputX", 800);
								intent.putExtra("outputY", 600);
								intent.putExtra("scale", true);
								intent.putExtra("return-data", false);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
								intent.putExtra("outputFormat",
										Bitmap.CompressFormat.JPEG.toString());
								intent.putExtra("noFaceDetection", false);
								// Uses the crop request code because the picker already crops, so
								// the result goes straight to upload.
								startActivityForResult(intent,
										CAMERA_INTENT_REQUEST);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);

							}

						})
				.addSheetItem("用相机拍摄", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							public void onClick(int which) {
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyyMMddHHmmssSSS");
								localTempImageFileName = formatter
										.format(System.currentTimeMillis())
										+ ".jpg";
								File filePath = FILE_PIC_SCREENSHOT;
								if (!filePath.exists()) {
									filePath.mkdirs();
								}
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								UPFILENAME = new File(filePath,
										localTempImageFileName);
								imageUri = Uri.fromFile(UPFILENAME);
								Log.e("test", "拍照imageurl=" + imageUri);
								// The camera writes the full-size photo to imageUri; cropping
								// happens afterwards in onActivityResult.
								intent.putExtra("orientation", 0);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
								startActivityForResult(intent,
										SYS_INTENT_REQUEST);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
							}
						}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: crop the captured file in place, and the crop result then arrives with
		// CAMERA_INTENT_REQUEST. Cancelled or failed results in either branch do nothing.
		if (requestCode == SYS_INTENT_REQUEST && resultCode == RESULT_OK) {
			cropImageUri(imageUri, 800, 600, CAMERA_INTENT_REQUEST);
		} else if (requestCode == CAMERA_INTENT_REQUEST && resultCode == RESULT_OK
				&& data != null) {
			// The data null check means a crop or pick that returns no Intent is not uploaded.
			upimage(UPFILENAME);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 截取圖片
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Launches the system crop action on uri and writes the result back to the same uri,
		// overwriting the captured photo with a 4:3 crop.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 显示照片
	 */
	private void showPhoto() {
		// Scales the uploaded image to exactly the placeholder drawable's size. For example, an
		// 800x600 photo and a 200x200 placeholder give scaleX 0.25 and scaleY 0.333, producing a
		// 200x200 bitmap, so aspect is not preserved.
		Bitmap bm = BitmapFactory.decodeFile(UPFILENAME.getAbsolutePath());
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.my_add_photo);
		float showWidth = mBitmap.getWidth();
		float showHeight = mBitmap.getHeight();
		float scaleX = showWidth / bm.getWidth();
		float scaleY = showHeight / bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		Bitmap destBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, true);
		// Shows the image in the current slot and reveals the next slot, so slots fill one after
		// another; slot 6 has no successor.
		if (flag == 1) {
			add_1.setImageBitmap(destBitmap);
			add_2.setVisibility(View.VISIBLE);
		} else if (flag == 2) {
			add_2.setImageBitmap(destBitmap);
			add_3.setVisibility(View.VISIBLE);
		} else if (flag == 3) {
			add_3.setImageBitmap(destBitmap);
			add_4.setVisibility(View.VISIBLE);
		} else if (flag == 4) {
			add_4.setImageBitmap(destBitmap);
			add_5.setVisibility(View.VISIBLE);
		} else if (flag == 5) {
			add_5.setImageBitmap(destBitmap);
			add_6.setVisibility(View.VISIBLE);
		} else if (flag == 6) {
			add_6.setImageBitmap(destBitmap);
		}
	}

	protected void onDestroy() {
		// Releases the location client and the POI search created in onCreate.
		mLocationClient.stop();
		mPoiSearch.destroy();
		super.onDestroy();
	}

	/**
	 * POI搜索
	 */
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			LogUtil.e("test", "=========" + result);
			mProgressDialog.cancel();
			// Names are appended to input, so each result adds to earlier suggestions rather than
			// replacing them.
			List<PoiInfo> list = result.getAllPoi();
			if (list != null) {
				for (PoiInfo p : list) {
					input.add(p.name);
				}
				arrayAdapter = new ArrayAdapter<String>(ReleaseActivity.this,
						android.R.layout.simple_dropdown_item_1line, input);
				address.setAdapter(arrayAdapter);
			} else {
				// With no POIs a single empty suggestion is added, so the adapter is never empty.
				input.add("");
				arrayAdapter = new ArrayAdapter<String>(ReleaseActivity.this,
						android.R.layout.simple_dropdown_item_1line, input);
				address.setAdapter(arrayAdapter);
			}

		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			LogUtil.e("test", "=========" + result);
		}

	};
	/**
	 * Handles location fixes: GPS, network and offline fixes are treated alike; error types only
	 * close the dialog and leave the coordinates null.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location.getLocType() == BDLocation.TypeGpsLocation){
				// Stopping on the first usable fix means only one POI search is issued and the
				// coordinates are set once.
				mLocationClient.stop();
				mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(location.getLatitude(),location.getLongitude())).keyword("超市").pageNum(5).radius(1000));
				longitude=String.valueOf(location.getLongitude());
				latitude=String.valueOf(location.getLatitude());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
				mLocationClient.stop();
				mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(location.getLatitude(),location.getLongitude())).keyword("超市").pageNum(5).radius(1000));
				longitude=String.valueOf(location.getLongitude());
				latitude=String.valueOf(location.getLatitude());
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				mLocationClient.stop();
				mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(location.getLatitude(),location.getLongitude())).keyword("超市").pageNum(5).radius(1000));
				longitude=String.valueOf(location.getLongitude());
				latitude=String.valueOf(location.getLatitude());
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				// No coordinates are stored here, so release stays blocked until a later
				// successful fix, which will not come because the client keeps running only until
				// a usable fix.
				mProgressDialog.cancel();
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				mProgressDialog.cancel();
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				mProgressDialog.cancel();
			}
		}
	}
}
