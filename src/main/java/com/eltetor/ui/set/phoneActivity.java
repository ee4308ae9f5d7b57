/*
 * Edits the contact phone held in Constants.userinfo as my_phone and saves it remotely. The field
 * is filled from userinfo on creation. Save hands a save request for field "my_phone" to HttpUtil,
 * which replies to the handler. A message with what 0 updates userinfo from the field, sets
 * RESULT_OK and finishes with a slide animation. Back finishes without sending anything.
 */
package com.eltetor.ui.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class phoneActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton phone_back;
	private Button phone_savebutton;
	private EditText phone; // 联系方式
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone);
		phone_back = (ImageButton)findViewById(R.id.phone_back);
		phone_savebutton = (Button)findViewById(R.id.phone_savebutton);
		phone =(EditText) findViewById(R.id.phone);
		phone_back.setOnClickListener(this);
		phone_savebutton.setOnClickListener(this);
		phone.setText(Constants.userinfo.getMy_phone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_back:
			finish();
			System.gc();
			break;
		case R.id.phone_savebutton:
			// The text is taken as typed, with no trimming or format check before it is posted.
			String phonetext = phone.getText().toString();
			// HttpUtil reports back through this activity's handler rather than a return value.
			HttpUtil http = new HttpUtil(phoneActivity.this,handler);
			RequestParams params = new RequestParams();
			params.put("mod","user");
			params.put("code","save");
			params.put("field","my_phone");
			params.put("value",phonetext);
			http.postHttp(params);
			break;

		default:
			break;
		}
	}
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			// Codes other than 0 fall through without any UI change, so the screen stays open.
			switch (msg.what) {
			// 保存成功
			case 0:
				ToastUtil.show(phoneActivity.this, "保存成功");
				// Updates the shared user info only after the server has confirmed the save.
				Constants.userinfo.setMy_phone(phone.getText().toString());
				phoneActivity.this.setResult(RESULT_OK, new Intent(phoneActivity.this,SetActivity.class));
				finish();
				System.gc();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
