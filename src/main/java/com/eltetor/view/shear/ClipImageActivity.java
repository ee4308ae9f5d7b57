/*
 * Shows an image file and, on confirm, crops its centre square, shrinks it to at most 800 px a
 * side, writes it as a JPEG in the cache directory and returns the path to the caller.
 * startActivity launches it for a result. onCreate decodes the image downsampled, and closes with
 * RESULT_CANCELED if that fails. onClick either saves through saveClip or cancels, and the bitmap
 * field decoded in onCreate is what saveClip crops.
 */
package com.eltetor.view.shear;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eltetor.R;
import com.eltetor.tool.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片: 传入 extra "path" (图片文件), 确定后取中间的正方形保存为 JPEG,
 * 以 RESULT_OK 返回, extra "crop_image" = 裁剪后文件的路径
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {
	// 裁剪后最大边长
	private static final int MAX_SIZE = 800;
	private ImageView clipImageLayout;
	private Bitmap bitmap;

	/** 打开裁剪页面, 结果在 onActivityResult(requestCode) 里 */
	public static void startActivity(Activity activity, String path, int code) {
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		clipImageLayout = (ImageView) findViewById(R.id.clipImageLayout);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancleBtn).setOnClickListener(this);
		String path = getIntent().getStringExtra("path");
		if (path != null) {
			bitmap = decode(path);
		}
		// Covers both a missing "path" extra and a file that cannot be decoded; returning here
		// skips setImageBitmap on a null bitmap.
		if (bitmap == null) {
			ToastUtil.show(this, "图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		clipImageLayout.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			String clip = saveClip();
			// On a failed save the screen stays open, so the user can try again or cancel.
			if (clip == null) {
				ToastUtil.show(this, "图片保存失败");
				return;
			}
			Intent data = new Intent();
			data.putExtra("crop_image", clip);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.cancleBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	// 按比例缩小读入, 避免大图占内存
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The first pass only reads the size. The sample doubles while both sides would still be
		// at least MAX_SIZE after one more halving: 4000x3000 stops at 2, because 4 would give a
		// height of 750, so it decodes at 2000x1500.
		while (opts.outWidth / (sample * 2) >= MAX_SIZE
				&& opts.outHeight / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	// 取中间正方形, 保存到缓存目录
	private String saveClip() {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square: for 2000x1500, size is 1500 and the crop starts at x 250,
		// y 0, then it is scaled down to 800x800.
		Bitmap square = Bitmap.createBitmap(bitmap,
				(bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				size, size);
		if (size > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis()
				+ ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
