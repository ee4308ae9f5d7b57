/*
 * Lets the user edit the stature value held in Constants.userinfo and save it to the server. The
 * field starts with the stored value. Save posts the text through HttpUtil with field "stature",
 * and HttpUtil reports the outcome to the handler as a Message. Only what == 0 counts as success:
 * the handler then copies the field's text into userinfo, returns RESULT_OK and closes with a
 * slide animation. Back closes without saving.
 */
package com.eltetor.ui.set;

import android.annotation.SuppressLint;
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

/**
 * Suppresses the lint warning about the non-static anonymous Handler below.
 */
@SuppressLint("HandlerLeak")
public class StatureActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton stature_back;
	private Button stature_savebutton;
	private EditText stature;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stature);
		stature_back = (ImageButton)findViewById(R.id.stature_back);
		stature_savebutton = (Button)findViewById(R.id.stature_savebutton);
		stature = (EditText)findViewById(R.id.stature);
		stature_back.setOnClickListener(this);
		stature_savebutton.setOnClickListener(this);
		stature.setText(Constants.userinfo.getStature());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stature_back:
			finish();
			System.gc();
			break;
		case R.id.stature_savebutton:
			// The text is sent without any check, so an empty field posts an empty value.
			String staturetext = stature.getText().toString();
			// HttpUtil gets the handler, so the reply is delivered through handleMessage rather
			// than returned here.
			HttpUtil http = new HttpUtil(StatureActivity.this,handler);
			RequestParams params = new RequestParams();
			params.put("mod","user");
			params.put("code","save");
			params.put("field","stature");
			params.put("value",staturetext);
			http.postHttp(params);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Built during construction on the UI thread, so its messages are handled on that thread's
	 * looper and can touch views.
	 */
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 保存成功
			case 0:
				ToastUtil.show(StatureActivity.this, "保存成功");
				// The EditText is read again when the reply arrives instead of reusing the string
				// that was posted.
				Constants.userinfo.setStature(stature.getText().toString());
				StatureActivity.this.setResult(RESULT_OK, new Intent(StatureActivity.this,SetActivity.class));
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
