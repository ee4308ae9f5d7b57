/*
 * Shows the user agreement by loading an HTML string resource into a WebView; the back button
 * closes the screen.
 */
package com.eltetor.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;

/**
 * 用户协议: 显示随应用提供的协议文本
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton protocol_back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		protocol_back = (ImageButton) findViewById(R.id.protocol_back);
		webview = (WebView) findViewById(R.id.webview);
		protocol_back.setOnClickListener(this);
		// Loads the markup from the string resource as UTF-8 text/html, with no base URL or
		// history URL.
		webview.loadDataWithBaseURL(null, getString(R.string.protocol_html),
				"text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.protocol_back:
			finish();
			System.gc();
			break;

		default:
			break;
		}
	}
}
