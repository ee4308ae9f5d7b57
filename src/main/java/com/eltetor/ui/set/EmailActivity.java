/*
 * Edits the user's email address. initView loads the current value from Constants.userinfo and
 * wires both buttons, and the save button posts field email with the typed text. When message 0
 * comes back, the handler caches the text and closes the screen. Unlike most editors its handler
 * has no default branch, but the effect is the same: any other message is ignored and the screen
 * stays open.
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

public class EmailActivity extends BaseActivity implements View.OnClickListener{
	private EditText email;
	private ImageButton email_back;
	private Button email_savebutton;
	/**
	 * The lint suppression sits on this field rather than on the class, so it covers only the
	 * anonymous Handler subclass.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler =  new Handler() {
        public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 0://保存成功
                	ToastUtil.show(EmailActivity.this, "保存成功");
                	// The text is taken from the field at reply time, so the cache matches the
                	// request only if the field was not edited in between.
                	Constants.userinfo.setEmail(email.getText().toString());
                	EmailActivity.this.setResult(RESULT_OK, new Intent(EmailActivity.this, SetActivity.class));
        			EmailActivity.this.finish();
        			System.gc();
        			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                }
                super.handleMessage(msg);
        };
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email);
		initView();
	}
	private void initView() {
		email = (EditText)findViewById(R.id.email);
		email_back =(ImageButton)findViewById(R.id.email_back);
		email_savebutton =(Button)findViewById(R.id.email_savebutton);
		email_savebutton.setOnClickListener(this);
		email_back.setOnClickListener(this);
		email.setText(Constants.userinfo.getEmail());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_back:
			// Only finishes, as the other editors do; the caller gets RESULT_CANCELED.
			EmailActivity.this.finish();
			System.gc();
			break;
		case R.id.email_savebutton:// 保存邮件地址
			// No format check is made, so the raw text, even when empty, is what gets posted.
			String edemail = email.getText().toString();
			HttpUtil http = new HttpUtil(EmailActivity.this, handler);
			RequestParams params = new RequestParams();
			params.put("mod","user");
			params.put("code","save");
			params.put("field","email");//字段
			params.put("value",edemail);
			http.postHttp(params);
			break;
		}

	}

}
