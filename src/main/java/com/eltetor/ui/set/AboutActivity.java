/*
 * About screen. onCreate copies the version, description and download address from the cached user
 * info into two text views, and the back button closes the screen.
 */
package com.eltetor.ui.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.bean.Android;
import com.eltetor.tool.Constants;

/**
 * 关于: 显示 user/info 给的版本号、介绍和下载地址
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton about_back;
	private TextView about_versionName;
	private TextView download_apk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		about_back = (ImageButton) findViewById(R.id.about_back);
		about_versionName = (TextView) findViewById(R.id.about_versionName);
		download_apk = (TextView) findViewById(R.id.download_apk);
		about_back.setOnClickListener(this);
		// Constants.userinfo and its Android part must be filled before this screen opens; a null
		// at either step throws here.
		Android android = Constants.userinfo.getAndroid();
		// The version gets a V prefix, so a version of 1.2 shows as 版本号：V1.2.
		about_versionName.setText("版本号：V" + android.getVersion());
		download_apk.setText(android.getAbout() + "\n下载地址：" + android.getDownload());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			finish();
			System.gc();
			break;
		}
	}
}
