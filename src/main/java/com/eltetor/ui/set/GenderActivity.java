/*
 * Lets the user pick a gender with three radio buttons and saves the choice as a code string: "1"
 * for radio1, "2" for radio2 and "0" for radio3. The current code from Constants.userinfo
 * preselects a button, and the change listener keeps the value field in step with the checked
 * button. The save button posts that value as field gender, and message 0 on the handler caches it
 * and closes with RESULT_OK.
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
import android.widget.RadioGroup;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.http.HttpUtil;
import com.eltetor.tool.Constants;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.SetActivity;
import com.loopj.android.http.RequestParams;

@SuppressLint("HandlerLeak")
public class GenderActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton gender_back;
	private Button gender_savebutton;
	private EditText gender;
	private RadioGroup mRadioGroup;
	/**
	 * Code posted on save and cached on success; once onCreate has run it is always one of "1",
	 * "2" or "0".
	 */
	private String value;
	Handler handler =  new Handler() {
        public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 0://保存成功
                	ToastUtil.show(GenderActivity.this, "保存成功");
					// Caches the value field as it stands when the reply is handled rather than
					// any view's text; a different radio checked while the request was out would
					// be what gets cached.
					Constants.userinfo.setGender(value);
					GenderActivity.this.setResult(RESULT_OK, new Intent(GenderActivity.this, SetActivity.class));
					GenderActivity.this.finish();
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
		setContentView(R.layout.gender);
		gender_back = (ImageButton) findViewById(R.id.gender_back);
		gender_savebutton =(Button)findViewById(R.id.gender_savebutton);
		gender = (EditText)findViewById(R.id.gender);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_gender);
		gender_back.setOnClickListener(this);
		gender_savebutton.setOnClickListener(this);
		// 按当前性别预选，未改选时也有要保存的值
		if (Constants.userinfo.getGender().equals("1")){
			mRadioGroup.check(R.id.radio1);
			value = "1";
		}else if(Constants.userinfo.getGender().equals("2")){
			mRadioGroup.check(R.id.radio2);
			value = "2";
		}else{
		mRadioGroup.check(R.id.radio3);
		value = "0";
		}
		// The listener is attached after the preselection, so that initial check never reaches it;
		// this is why value is set by hand in the branches above.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio1:
					value = "1";
					break;
				case R.id.radio2:
					value = "2";
					break;
				case R.id.radio3:
					value = "0";
					break;

				default:
					break;
				}
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.gender_back:
			finish();
			System.gc();
			break;
		case R.id.gender_savebutton:
			HttpUtil http = new HttpUtil(GenderActivity.this, handler);
			RequestParams params = new RequestParams();
			params.put("mod","user");
			params.put("code","save");
			params.put("field","gender");
			params.put("value",value);
			http.postHttp(params);
			break;
		}
		
	}
}
