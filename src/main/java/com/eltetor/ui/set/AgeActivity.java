/*
 * Edits the user's age as free text, in the same flow as the other profile editors. The field
 * starts from Constants.userinfo.getAge(), save posts field age with the raw text, and message 0
 * on the handler caches the text and closes with RESULT_OK.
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
public class AgeActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton age_back;
	private Button age_savebutton;
	private EditText age;
	
	Handler handler =  new Handler() {
        public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 0:
                	// 保存成功
                	ToastUtil.show(AgeActivity.this, "保存成功");
                	// Age is kept as the text the user typed, and nothing here checks that it is a
                	// number, so "abc" or an empty field is sent and cached as is.
                	Constants.userinfo.setAge(age.getText().toString());
                	AgeActivity.this.setResult(RESULT_OK, new Intent(AgeActivity.this, SetActivity.class));
        			AgeActivity.this.finish();
        			System.gc();
        			// Called after finish so the exit uses these slide animations instead of the
        			// default transition.
        			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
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
		setContentView(R.layout.age);
		age_back = (ImageButton)findViewById(R.id.age_back);
		age_savebutton = (Button)findViewById(R.id.age_savebutton);
		age = (EditText)findViewById(R.id.age);
		age_back.setOnClickListener(this);
		age_savebutton.setOnClickListener(this);
		age.setText(Constants.userinfo.getAge());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.age_back:
			finish();
			System.gc();
			break;
		case R.id.age_savebutton:
			// 保存年龄
			String agetext = age.getText().toString();				
			// The handler is passed in so HttpUtil can report back; onClick never reads a result
			// itself, and the outcome is seen only through the handler.
			HttpUtil http = new HttpUtil(AgeActivity.this, handler);
			RequestParams params = new RequestParams();
			params.put("mod", "user");
			params.put("code", "save");
			params.put("field", "age");// 字段
			params.put("value", agetext);
			http.postHttp(params);
			break;
		}
		
	}

}
