/*
 * Shows a web page inside the app. onCreate loads the URL from the intent extra
 * validate_organization_url into a WebView with JavaScript turned on. The back button finishes the
 * activity.
 */
package com.eltetor.ui.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;

/**
 * 
 * @类说明：机构认证网页，地址由 user/organizationurl 返回（extra validate_organization_url）
 */
public class WebAgencyApprovaActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton webagencyapprova_back;
	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		webagencyapprova_back = (ImageButton) findViewById(R.id.webagencyapprova_back);
		webview = (WebView) findViewById(R.id.webview);
		webagencyapprova_back.setOnClickListener(this);
		webview.getSettings().setJavaScriptEnabled(true);
		// 在本页中打开链接
		webview.setWebViewClient(new WebViewClient());
		// getStringExtra gives null when the caller did not put this extra, so every caller must
		// supply it.
		webview.loadUrl(getIntent().getStringExtra("validate_organization_url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webagencyapprova_back:
			finish();
			System.gc();
			break;
		}
	}
}
