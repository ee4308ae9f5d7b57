/*
 * Edits the user's love field as free text. onCreate loads it from Constants.userinfo, and the
 * save button posts field love with the typed text. On message 0 the handler copies the text into
 * the cache, returns RESULT_OK and closes with the slide animation. The back button finishes
 * without setting a result and sends nothing.
 */
package com.eltetor.ui.set;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.http.HttpUtil;
import com.eltetor.tool.Constants;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.SetActivity;
import com.loopj.android.http.RequestParams;

@SuppressLint("HandlerLeak")
public class LoveActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton love_back;
	private Button love_savebutton;
	private EditText love;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 保存成功
				ToastUtil.show(LoveActivity.this, "保存成功");
				// The cache changes only after message 0, so a save answered with any other
				// message leaves the old value in Constants.userinfo.
				Constants.userinfo.setLove(love.getText().toString());
				LoveActivity.this.setResult(RESULT_OK, new Intent(
						LoveActivity.this, SetActivity.class));
				LoveActivity.this.finish();
				System.gc();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.love);
		love_back = (ImageButton) findViewById(R.id.love_back);
		love_savebutton = (Button) findViewById(R.id.love_savebutton);
		love = (EditText) findViewById(R.id.love);
		love_back.setOnClickListener(this);
		love_savebutton.setOnClickListener(this);
		love.setText(Constants.userinfo.getLove());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.love_back:
			finish();
			System.gc();
			break;
		case R.id.love_savebutton:
			// 保存
			String lovetext = love.getText().toString();
			// A new HttpUtil is built on each tap, so pressing save twice sends two requests.
			HttpUtil http = new HttpUtil(LoveActivity.this, handler);
			RequestParams params = new RequestParams();
			params.put("mod", "user");
			params.put("code", "save");
			params.put("field", "love");// 字段
			params.put("value", lovetext);
			http.postHttp(params);
			break;
		}

	}

}
