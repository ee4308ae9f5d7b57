/*
 * Lets the user attach three cropped pictures to an item identified by the "eid" extra, then
 * publish them with a text note. Tapping an empty slot opens a sheet to choose the gallery or the
 * camera, and every picture goes through ClipImageActivity before upload. Each cropped file is
 * uploaded on its own; the returned image id is added to imageids, and the slot shows a thumbnail
 * only after the server accepts it. The field flag records which slot started the pick and is read
 * again when the upload finishes. Publishing is allowed only once all three slots are filled.
 */
package com.eltetor.ui.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.eltetor.R;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.view.shear.ClipImageActivity;
import com.eltetor.widget.ActionSheetDialog;
import com.eltetor.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.eltetor.widget.ActionSheetDialog.SheetItemColor;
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
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件：MyShowActivity.java
 * 内容摘要：我的演示
 */

@SuppressLint("SimpleDateFormat")
public class MyShowActivity extends Activity implements OnClickListener {
	/**
	 * myshow_1 to myshow_3 are the picture slots. Filling one slot makes the next one visible, so
	 * they fill in order.
	 */
	private ImageButton myshow_back, myshow_1, myshow_2, myshow_3;

	private Button myshow_release;
	private EditText my_say;

	public static final String IMAGE_PATH = "City";
	/**
	 * Camera shots are written under the external storage root, in City/images/screenshots.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");

	/**
	 * Static, so the camera file name set before launching the capture can still be read in
	 * onActivityResult.
	 */
	private static String localTempImageFileName = "";
	// 发布成功后的返回码
	private static int LOGINFLAG = 1000;
	private String eid;

	/**
	 * Request codes that onActivityResult uses to route each returned result: gallery, camera, or
	 * crop.
	 */
	private final int START_ALBUM_REQUESTCODE = 1;

	private final int CAMERA_WITH_DATA = 2;

	private final int CROP_RESULT_CODE = 3;
	/**
	 * The slot (1 to 3) that started the current pick. showPhoto reads it after the upload returns
	 * to decide which slot gets the picture.
	 */
	private int flag;// 标识

	/**
	 * Holds the server image ids, each followed by a comma, for example "12,15,20," after three
	 * uploads. It is sent as is when publishing.
	 */
	private StringBuffer imageids = new StringBuffer();

	/**
	 * Set only by showPhoto after a successful upload. A slot that is already set ignores taps,
	 * which stops it from being uploaded again.
	 */
	private Boolean image1isselect = false, image2isselect = false, image3isselect = false;

	private ProgressDialog mProgressDialog;

	public File UPFILENAME;
	AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshow);
		Intent intent = getIntent();
		if (intent != null) {
			// getExtras() is called without a null check, so this activity expects to be started
			// with extras that include "eid".
			eid = intent.getExtras().getString("eid");
		}

		my_say = (EditText) findViewById(R.id.my_say);
		myshow_back = (ImageButton) findViewById(R.id.myshow_back);

		myshow_1 = (ImageButton) findViewById(R.id.myshow_1);
		myshow_2 = (ImageButton) findViewById(R.id.myshow_2);
		myshow_3 = (ImageButton) findViewById(R.id.myshow_3);
		myshow_release = (Button) findViewById(R.id.myshow_release);
		myshow_back.setOnClickListener(this);
		myshow_1.setOnClickListener(this);
		myshow_2.setOnClickListener(this);
		myshow_3.setOnClickListener(this);
		myshow_release.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myshow_back:
			finish();
			System.gc();
			break;

		case R.id.myshow_1:
			if (!image1isselect) {
				flag = 1;
				showCustomAlertDialog();
			}

			break;
		case R.id.myshow_2:
			if (!image2isselect) {
				flag = 2;
				showCustomAlertDialog();
			}

			break;
		case R.id.myshow_3:
			if (!image3isselect) {
				flag = 3;
				showCustomAlertDialog();
			}

			break;
		case R.id.myshow_release:
			// All three slots must have been uploaded before publishing. Otherwise a toast asks
			// for at least three pictures.
			if (image1isselect && image2isselect && image3isselect) {
				addeventshow();
			} else {
				ToastUtil.show(MyShowActivity.this, "请上传至少三张图片!!!");
			}

			break;
		default:
			break;
		}

	}

	private void showCustomAlertDialog() {
		new ActionSheetDialog(MyShowActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("去相册中选择", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, START_ALBUM_REQUESTCODE);
						MyShowActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}

				}).addSheetItem("用相机拍摄", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
						// The pattern yyyyMMddHHmmssSSS produces a 17-digit,
						// millisecond-resolution name, so separate shots do not overwrite each
						// other.
						localTempImageFileName = formatter.format(System.currentTimeMillis()) + ".jpg";
						File filePath = FILE_PIC_SCREENSHOT;

						if (!filePath.exists()) {
							filePath.mkdirs();
						}

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera save the full picture to this file. That
						// is why the CAMERA_WITH_DATA branch rebuilds the same path instead of
						// reading data.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath, localTempImageFileName)));
						startActivityForResult(intent, CAMERA_WITH_DATA);
						MyShowActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}).show();
	}

	// 从相册返回,拍照返回,裁剪返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored entirely, and super is also called only on
		// success.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case START_ALBUM_REQUESTCODE:
				Uri uri = data.getData();
				String path = null;
				// A URI with an authority is a content URI, so the real file path is read from its
				// DATA column. A URI without one is used directly as a file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// If the query returns no cursor, the method returns before cropping, and the
					// slot stays empty.
					if (null == cursor)
						return;
					cursor.moveToFirst();
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
				} else
					path = uri.getPath();
				startCropImageActivity(path);

				break;
			case CAMERA_WITH_DATA:
				String path2 = new File(FILE_PIC_SCREENSHOT, localTempImageFileName).getAbsolutePath();
				startCropImageActivity(path2);
				break;

			case CROP_RESULT_CODE:
				// ClipImageActivity returns the path of the cropped file under "crop_image".
				final String clip_path = data.getStringExtra("crop_image");
				try {
					InputStream is = new FileInputStream(clip_path);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// The picture is re-encoded at quality 100 only to log its size in KB. The
					// file that is uploaded is the crop file itself.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					double sizeKb = baos.toByteArray().length / 1024;
					Log.e("test", "大小=" + sizeKb);
				} catch (IOException e) {
					e.printStackTrace();
				}
				LogUtil.e("test", clip_path);
				File file = new File(clip_path);
				// Upload starts straight away. The slot chosen by flag is filled only when the
				// server replies with ret "0".
				upMyshow(file);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 启动裁剪ACTION
	 */
	private void startCropImageActivity(String path) {
		Intent intent = new Intent();
		intent.setClass(MyShowActivity.this, ClipImageActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, CROP_RESULT_CODE);
		// Every picture, whether from the gallery or the camera, ends up here. Its crop result
		// then returns as CROP_RESULT_CODE.
		MyShowActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// 上传照片
	private void upMyshow(File file) {
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "eventshowpic");
		params.put("type", "upload");
		// mod, code and type select the picture upload action on the server, and eid links the
		// picture to the item.
		params.put("eid", eid);
		try {
			// The file is sent as the "topic" multipart field. If the file is missing, the
			// exception is only printed and the request is still sent without it.
			params.put("topic", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A persistent cookie store is created for each request, so the stored session cookies go
		// along with the upload.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://party.example/iapi.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog opens when the request starts, and each success or failure
				// callback cancels it.
				mProgressDialog = DialogHelper.showProgressDialog(MyShowActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mProgressDialog.cancel();

				String result = new String(responseBody);
				LogUtil.e("test", "上传照片结果" + result);
				// 解析json
				JSONObject json;
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");
					// Only ret "0" records the image id and shows the picture. Any other value
					// leaves the slot empty and shows no message.
					if (ret.equals("0")) {
						// 获取数据
						JSONObject data = json.getJSONObject("data");
						String imagesid = data.getString("imagesid");
						// Each successful upload appends its id, even if the upload later has to
						// be repeated, so duplicates can build up over repeated uploads.
						imageids.append(imagesid + ",");
						// 显示图标
						showPhoto(file);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				// 提示网络错误
				ToastUtil.show(MyShowActivity.this, R.string.network_error);
			}
		});

	}

	// 显示图片
	private void showPhoto(File file) {
		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());

		// The my_add_photo placeholder sets the target size. The photo is scaled on each axis to
		// exactly that size.
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_add_photo);
		float showWidth = mBitmap.getWidth();
		float showHeight = mBitmap.getHeight();
		// For example, an 800x600 photo with a 200x200 placeholder gives scales of 0.25 and 0.333,
		// producing a 200x200 bitmap whose aspect ratio is not kept.
		float scaleWidth = showWidth / bm.getWidth();
		float scaleHeight = showHeight / bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap destBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

		// Filling slot 1 reveals slot 2, and filling slot 2 reveals slot 3. Slot 3 reveals
		// nothing.
		if (flag == 1) {
			image1isselect = true;
			myshow_1.setImageBitmap(destBitmap);
			myshow_2.setVisibility(View.VISIBLE);
		}

		else if (flag == 2) {
			image2isselect = true;
			myshow_2.setImageBitmap(destBitmap);
			myshow_3.setVisibility(View.VISIBLE);
		}

		else if (flag == 3) {
			image3isselect = true;
			myshow_3.setImageBitmap(destBitmap);
		}

	}

	// 发布演示,成功后返回
	private void addeventshow() {
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "addeventshow");

		params.put("content", my_say.getText().toString());
		// The comma-separated ids from imageids, including the trailing comma, are sent as the
		// single "imageid" field.
		params.put("imageid", imageids.toString());
		params.put("eid", eid);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://party.example/iapi.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper.showProgressDialog(MyShowActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mProgressDialog.cancel();

				String result = new String(responseBody);
				LogUtil.e("test", "发布结果" + result);
				// 解析json
				JSONObject json;
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");
					// getString throws JSONException if "msg" is missing. That skips both the
					// success and failure handling below, leaving only the printed stack trace.
					String msg = json.getString("msg");
					if (ret.equals("0")) {// 成功
						// LOGINFLAG is the result code the caller gets after a successful publish.
						setResult(LOGINFLAG);
						finish();
						System.gc();
					} else {
						ToastUtil.show(MyShowActivity.this, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				// 提示网络错误
				ToastUtil.show(MyShowActivity.this, R.string.network_error);
			}
		});

	}

}
