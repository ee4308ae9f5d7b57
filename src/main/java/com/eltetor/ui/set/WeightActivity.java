/*
 * Lets the user edit the weight stored in Constants.userinfo and send it to the server. The
 * EditText is prefilled from userinfo. Save posts the text with field "weight" through HttpUtil,
 * which reports back to the handler. Message what 0 means saved: userinfo is updated from the
 * field, RESULT_OK is set and the screen closes with a slide transition. Other message codes are
 * ignored, and back closes without saving.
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
 * Silences lint about the non-static anonymous Handler holding a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class WeightActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton weight_back;
	private Button weight_savebutton;
	private EditText weight;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weight);
		weight_back = (ImageButton)findViewById(R.id.weight_back);
		weight_savebutton = (Button)findViewById(R.id.weight_savebutton);
		weight = (EditText)findViewById(R.id.weight);
		weight_back.setOnClickListener(this);
		weight_savebutton.setOnClickListener(this);
		weight.setText(Constants.userinfo.getWeight());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weight_back:
			finish();
			System.gc();
			break;
		case R.id.weight_savebutton:
			// The input is posted unchanged, with no range or format check, so an empty string is
			// sent as is.
			String weighttext = weight.getText().toString();
			// The handler is passed in so the request's outcome arrives as a Message on the UI
			// thread.
			HttpUtil http = new HttpUtil(WeightActivity.this,handler);
			RequestParams params = new RequestParams();
			params.put("mod","user");
			params.put("code","save");
			params.put("field","weight");
			params.put("value",weighttext);
			http.postHttp(params);
			break;

		default:
			break;
		}
	}
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 保存成功
			case 0:
				ToastUtil.show(WeightActivity.this, "保存成功");
				// The field text read here is what lands in userinfo, taken at the moment the
				// success message is handled.
				Constants.userinfo.setWeight(weight.getText().toString());
				WeightActivity.this.setResult(RESULT_OK, new Intent(WeightActivity.this,SetActivity.class));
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
