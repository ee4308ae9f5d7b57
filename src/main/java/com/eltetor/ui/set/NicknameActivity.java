/*
 * Edits the user's nickname. initView binds the views, loads the cached nickname and wires the
 * back and save buttons, and the save button posts field nickname with the typed text. On message
 * 0 the handler caches the text, returns RESULT_OK and finishes with the slide animation. Back
 * finishes without sending anything or setting a result.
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
public class NicknameActivity extends BaseActivity implements View.OnClickListener {
	private Button saveButton;
	private EditText nickname;
	private ImageButton ninckname_back;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show(NicknameActivity.this, "保存成功");
				// Read from the view at reply time. A reply can only follow a save tap, which
				// comes after initView has bound nickname, so the view is set here.
				Constants.userinfo.setNickname(nickname.getText().toString());
				NicknameActivity.this.setResult(RESULT_OK, new Intent(
						NicknameActivity.this, SetActivity.class));
				NicknameActivity.this.finish();
				System.gc();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			}
			super.handleMessage(msg);
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nickname);
		initView();
	}

	private void initView() {
		// The save button uses the id savebutton, without a nickname_ prefix, and the case in
		// onClick must match that same id.
		saveButton = (Button) findViewById(R.id.savebutton);
		nickname = (EditText) findViewById(R.id.nickname);
		ninckname_back = (ImageButton) findViewById(R.id.nickname_back);
		ninckname_back.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		nickname.setText(Constants.userinfo.getNickname());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nickname_back:
			NicknameActivity.this.finish();
			System.gc();
			break;
		case R.id.savebutton:// 保存昵称
			String name = nickname.getText().toString();
			HttpUtil http = new HttpUtil(NicknameActivity.this, handler);
			RequestParams params = new RequestParams();
			params.put("mod", "user");
			params.put("code", "save");
			params.put("field", "nickname");//字段
			params.put("value", name);
			http.postHttp(params);
			break;
		}

	}

}
