/*
 * Drives a two-photo identity verification screen: on creation it asks the server for the current
 * verification record and fills the two image slots, the guide panel and the submit button from
 * it. Tapping a slot records which slot is active in flag, then a gallery or camera pick is scaled
 * to 500 px wide, saved under the cache directory and uploaded; the returned id is kept per slot.
 * Submitting sends both ids joined by a comma. All three requests share one AsyncHttpClient with a
 * persistent cookie store and show a progress dialog while pending.
 */
package com.eltetor.ui.my;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.base.BaseActivity;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.widget.ActionSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SdCardPath", "SimpleDateFormat" })
public class AuthenticationActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton authentication_back;
	private ProgressDialog mProgressDialog;
	private ImageView authentication1;
	private ImageView authentication2;
	private String imagepath;// 图片暂存目录, 在应用私有的缓存目录下 (onCreate)
	private String status;// 认证状态
	// Stays empty until an upload for slot 1 succeeds; updata sends it as is, so with only slot 1
	// filled the image parameter becomes "id1,".
	private String imageid1 = "";// 上传后返回的图片id
	private String imageid2 = "";// 上传后返回的图片id
	// Holds "enabled" or "disabled" from the server; any other value leaves the submit button's
	// clickability unchanged.
	private String button;// 按钮状态
	private String img1;// 接口返回图片信息
	private String img2;// 接口返回图片信息
	private String content;// 按钮内容
	// Set to "1" or "2" when a slot is tapped and read only in the upload success callback, so it
	// must be set before the upload finishes to route the returned id and path to the right slot.
	private String flag;// 图片更改标示
	private LinearLayout demonstration;// 说明
	private Button authentication_submit;// 提交按钮
	// Reused by every request; each request installs a fresh PersistentCookieStore on it first,
	// which keeps cookies in SharedPreferences.
	AsyncHttpClient client = new AsyncHttpClient();

	// Distinct request codes let onActivityResult tell a gallery result from a camera result.
	private final int SYS_INTENT_REQUEST = 0xff01;
	private final int CAMERA_INTENT_REQUEST = 0xff02;

	private ImageView authentication_photo_1;

	// Filled from view sizes in compressionBigBitmap and only logged; a view that has not been
	// laid out yet reports 0 here.
	private float showWidth;
	private float showHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication);
		// Must be set before any pick can reach saveMyBitmap, which builds the temporary image
		// path from it.
		imagepath = getCacheDir().getPath() + "/img_interim/";
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		// Wires the back button, both image slots and the submit button to this activity's
		// onClick.
		authentication_back = (ImageButton) findViewById(R.id.authentication_back);
		authentication1 = (ImageView) findViewById(R.id.authentication1);
		authentication2 = (ImageView) findViewById(R.id.authentication2);
		authentication_photo_1 = (ImageView) findViewById(R.id.authentication_photo_1);
		authentication_submit = (Button) findViewById(R.id.authentication_submit);
		demonstration = (LinearLayout) findViewById(R.id.demonstration);
		authentication_back.setOnClickListener(this);
		authentication1.setOnClickListener(this);
		authentication2.setOnClickListener(this);
		authentication_submit.setOnClickListener(this);
	}

	/**
	 * 设置初始化数据
	 * 
	 */
	private void setInitData() {
		// -1没有识别状态
		if (!status.equals("-1")) {
			// Status "0" and "1" load the server images, hide the guide and show the server's
			// button text on the alternate colour; "2" only loads images and hides the guide; "-1"
			// or any other value leaves the layout as inflated. Runs only after initData has
			// filled status, button, img1, img2 and content.
			if (status.equals("0")) {

				setImage();
				demonstration.setVisibility(View.GONE);
				authentication_submit.setText(content);
				authentication_submit.setBackgroundColor(getResources()
						.getColor(R.color.login_liner));

			} else if (status.equals("1")) {
				setImage();
				demonstration.setVisibility(View.GONE);
				authentication_submit.setText(content);
				authentication_submit.setBackgroundColor(getResources()
						.getColor(R.color.login_liner));
			} else if (status.equals("2")) {
				setImage();
				demonstration.setVisibility(View.GONE);
			}
		}

		if (button.equals("enabled")) {
			authentication_submit.setClickable(true);
		} else if (button.equals("disabled")) {
			authentication_submit.setClickable(false);
		}
	}

	/**
	 * 赋值
	 * 
	 */
	private void setImage() {
		// An empty URL leaves the slot showing its layout image; otherwise the app-level loader
		// shows the add placeholder until the URL loads.
		if (!img1.equals("")) {
			AppApplication.getApp().display(img1, authentication1,
					R.drawable.authentication_add_1);
		}
		if (!img2.equals("")) {
			AppApplication.getApp().display(img2, authentication2,
					R.drawable.authentication_add_1);
		}
	}

	/**
	 * 点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		// The slot taps differ only in the flag they record before the same source picker opens.
		switch (v.getId()) {
		case R.id.authentication_back:
			finish();
			System.gc();
			break;
		case R.id.authentication1:
			flag = "1";
			showCustomAlertDialog();
			break;
		case R.id.authentication2:
			flag = "2";
			showCustomAlertDialog();
			break;
		case R.id.authentication_submit:
			updata();
			break;
		}

	}

	private void showCustomAlertDialog() {
		// Offers gallery or camera; either choice starts an activity whose result returns through
		// onActivityResult.
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("去相册中选择", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								systemPhoto();
							}
						})
				.addSheetItem("用相机拍摄", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								cameraPhoto();
							}
						}).show();
	}

	private void systemPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SYS_INTENT_REQUEST);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void cameraPhoto() {
		// The camera is launched only when external storage is mounted; otherwise a toast is shown
		// and nothing starts.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Without an output URI the camera returns a small thumbnail in the "data" extra,
			// which cameraCamera reads.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, CAMERA_INTENT_REQUEST);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only when RESULT_OK and a non-null Intent came back; a cancelled
		// pick falls through to the superclass alone.
		if (requestCode == SYS_INTENT_REQUEST && resultCode == RESULT_OK
				&& null != data) {
			try {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				// Loads the full picked image into memory before scaling; read errors are printed
				// and nothing is uploaded.
				Bitmap bm = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				int width = bm.getWidth();
				int height = bm.getHeight();
				System.out.println("压缩前的宽高----> width: " + width + " height:"
						+ height);
				compressionBigBitmap(bm, "1");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == CAMERA_INTENT_REQUEST && resultCode == RESULT_OK
				&& null != data) {
			// Camera results take a separate path because the bitmap comes from the Intent extras,
			// not a content Uri.
			cameraCamera(data);

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 压缩bitmap
	 * 
	 * @param bmp
	 * @param file
	 *            存放图片的File对象
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		// Starts at JPEG quality 80 and steps down by 10 until the output is at most 100 KB by
		// integer division, so 102,500 bytes (100 KB) stops the loop while 103,424 bytes (101 KB)
		// does not.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Example: 180 KB at quality 80 and 95 KB at 70 leaves quality 70; the buffer is reset
		// each pass so only the last attempt is written.
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		try {
			// Write errors are printed and swallowed, so callers cannot tell a failed write from a
			// successful one.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缩放图片，保存到文件后上传
	 * 
	 * @param bitmap
	 * @param Flag
	 * @return 缩放后的图片
	 */
	private Bitmap compressionBigBitmap(Bitmap bitmap, String Flag) {
		// These reads only feed the log and unused ratios; the scale actually applied comes from
		// the fixed 500 px target below.
		showWidth = authentication_photo_1.getWidth();
		showHeight = authentication1.getHeight();
		Log.e("test", "showWidth=" + showWidth + "--------showHeight="
				+ showHeight);
		// Maps any width to 500 px; a 2000x1500 image gives 0.25 and becomes 500x375.
		float scaleWidth = 500.0f / bitmap.getWidth();// 根据你需要的设置，来确定宽长
		Log.e("test", "缩放比例---->" + scaleWidth);
		float scaleHeight = showWidth / bitmap.getWidth();
		float scaleHeights = showHeight / bitmap.getHeight();
		// 缩放图片动作
		Matrix matrix = new Matrix();
		// The same factor on both axes keeps the aspect ratio; createBitmap with filtering
		// produces the resized copy.
		matrix.postScale(scaleWidth, scaleWidth);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.e("test", "压缩后的宽高----> width: " + w + " height:" + h);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes at quality 100 only to measure and log the size in KB; the saved file is encoded
		// again in saveMyBitmap.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] buffer = baos.toByteArray();
		double f = buffer.length / 1024;
		Log.e("test", "大小=" + f);
		// A 17-digit timestamp down to milliseconds keeps successive picks from overwriting each
		// other's file.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String filename = formatter.format(System.currentTimeMillis());
		File file = saveMyBitmap(filename, bitmap);
		// A null file means saving failed, so nothing is uploaded and the slot keeps its previous
		// image and id.
		if (file != null) {
			upImage(file);
		}
		return bitmap;
	}

	// 保存Bitmap到文件
	public File saveMyBitmap(String bitName,Bitmap mBitmap) {
		// mkdir creates only the last folder, relying on the cache directory already existing.
		File f = new File(imagepath);
		if (!f.exists()) {
			f.mkdir();
		}
		f = new File(imagepath+ bitName + ".jpg");
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e1) {
			// Returning null on any IO failure is the signal compressionBigBitmap checks before
			// uploading.
			f = null;
			e1.printStackTrace();
		}
		return f;
	}

	// 保存拍照图片，再缩放上传
	private void cameraCamera(Intent data) {
		// Keeps a full-quality copy of the camera thumbnail under the cache folder myImage before
		// the shared scale-and-upload step.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String date = formatter.format(System.currentTimeMillis()) + ".jpg";
		// Reads the thumbnail the camera placed in the "data" extra.
		Bitmap bm = (Bitmap) data.getExtras().get("data");
		FileOutputStream b = null;
		String path = getCacheDir().getPath();
		String photoPath = null;
		File file = new File(path + "/myImage/");
		if (!file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
		photoPath = file.getPath() + "/" + date;
		Log.i("dev.tag", "camera file path:" + photoPath);
		try {
			b = new FileOutputStream(photoPath);

			bm.compress(Bitmap.CompressFormat.JPEG, 100, b);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Returning here skips the upload, but the finally block still runs first.
			return;
		} finally {
			if (b != null) {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The same bitmap, not the file written above, is scaled, saved again and uploaded.
		compressionBigBitmap(bm, "2");

	}

	/**
	 * 上传图片
	 * 
	 */
	private void upImage(File file) {
		// Decodes the saved file and resizes it to the placeholder drawable's dimensions; the
		// multipart request below sends the file on disk.
		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
		// 设置图片的宽高
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.authentication_add_1);
		float showWidth = mBitmap.getWidth();
		float showHeight = mBitmap.getHeight();
		float scaleWidth = showWidth / bm.getWidth();
		float scaleHeight = showHeight / bm.getHeight();
		// 缩放图片动作
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
				matrix, true);
		// mod and code select the upload action on the shared endpoint; the picture goes as the
		// multipart field userfile.
		RequestParams params = new RequestParams();
		params.put("mod", "upload");
		params.put("code", "image");
		try {

			params.put("userfile", file);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		// 保存cookie，自动保存到了shareprefercece
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://party.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(AuthenticationActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// The dialog stored in mProgressDialog by onStart is cancelled on both success and
				// failure.
				mProgressDialog.cancel();
				String result = new String(responseBody);

				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					if (ret.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						String path = data.getString("path");
						String id = data.getString("id");
						// flag decides which slot receives the new id and server path; a flag
						// outside "1" and "2" drops the result silently.
						if (flag.equals("1")) {
							imageid1 = id;
							AppApplication.getApp().display(path, authentication1,
									R.drawable.authentication_add_1);
						} else if (flag.equals("2")) {
							imageid2 = id;
							AppApplication.getApp().display(path, authentication2,
									R.drawable.authentication_add_1);
						}

					} else {

						// Any ret other than "0" shows the server's msg and leaves both slots
						// unchanged.
						ToastUtil.show(AuthenticationActivity.this, msg);

					}
				} catch (JSONException e) {

					// A malformed body or missing key is only printed, leaving the slot as it was.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(AuthenticationActivity.this,
						R.string.network_error);

			}

		});
	}

	/**
	 * 提交认证
	 */
	private void updata() {

		// Sends the two stored upload ids as one comma-separated value, empty on either side when
		// a slot was never uploaded.
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "saveidcard");
		params.put("image", imageid1 + "," + imageid2);

		// 保存cookie，自动保存到了shareprefercece
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://party.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(AuthenticationActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				mProgressDialog.cancel();
				String result = new String(responseBody);

				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// "0" closes the screen; "2901" keeps it open, hides the guide, switches the
					// button to the pending-review text and colour and shows a toast; any other
					// code shows the server's msg.
					if (ret.equals("0")) {
						finish();
						System.gc();

					} else if (ret.equals("2901")) {
						demonstration.setVisibility(View.GONE);
						authentication_submit.setText("正在审核中");
						authentication_submit.setBackgroundColor(getResources()
								.getColor(R.color.login_liner));
						ToastUtil.show(AuthenticationActivity.this,
								"身份认证等待审核");

					} else {
						ToastUtil.show(AuthenticationActivity.this, msg);

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(AuthenticationActivity.this,
						R.string.network_error);

			}

		});

	}

	/**
	 * 实名认证
	 */
	private void initData() {
		// Runs once from onCreate; the reply fills the fields that setInitData reads.
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "getidcard");
		// 保存cookie，自动保存到了shareprefercece
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://party.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(AuthenticationActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				mProgressDialog.cancel();
				String result = new String(responseBody);
				JSONObject json;
				try {
					json = new JSONObject(result);
					LogUtil.e("test", "身份认证"+result);
					String ret = json.getString("ret");

					// Only ret "0" applies the record; any other ret leaves the layout as inflated
					// with no message, and a missing key in data aborts before setInitData runs.
					if (ret.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						status = data.getString("status");
						button = data.getString("button");
						img1 = data.getString("img1");
						img2 = data.getString("img2");
						content = data.getString("content");
						setInitData();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure status and the related fields stay null and setInitData is never
				// called.
				mProgressDialog.cancel();
				ToastUtil.show(AuthenticationActivity.this,
						R.string.network_error);
			}
		});
	}
}
