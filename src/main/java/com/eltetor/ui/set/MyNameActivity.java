/*
 * Edits the my_name field of the user profile. The text field starts from Constants.userinfo, and
 * the save button posts a user save with field my_name and the typed text. On message 0 the
 * handler copies the text into the cache, returns RESULT_OK and closes the screen. Back finishes
 * without sending anything.
 */
package com.eltetor.ui.set;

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

public class MyNameActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton myname_back;
	private Button myname_savebutton;
	private EditText myname;

	/**
	 * Only what 0 is acted on; any other message falls to default, so the screen stays open and
	 * save can be tapped again.
	 */
	Handler handler =  new Handler() {
        public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 0:// 保存成功
                	ToastUtil.show(MyNameActivity.this, "保存成功");
                	Constants.userinfo.setMy_name(myname.getText().toString());
                	MyNameActivity.this.setResult(RESULT_OK, new Intent(MyNameActivity.this, SetActivity.class));
                	MyNameActivity.this.finish();
        			System.gc();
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
            setContentView(R.layout.myname);
            myname_back =(ImageButton)findViewById(R.id.myname_back);
            myname_savebutton=(Button)findViewById(R.id.myname_savebutton);
            myname = (EditText)findViewById(R.id.myname);
            myname_back.setOnClickListener(this);
            myname_savebutton.setOnClickListener(this);
            // Loading the cached name here means an untouched field resaves the same value rather
            // than an empty one.
            myname.setText(Constants.userinfo.getMy_name());
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myname_back:
			MyNameActivity.this.finish();
			System.gc();
			break;
		case R.id.myname_savebutton:
			// 保存
			String name = myname.getText().toString();				
			HttpUtil http = new HttpUtil(MyNameActivity.this, handler);
			RequestParams params =new RequestParams();
			// These four keys are the same in every profile editor; only field and value differ,
			// so field decides which profile entry the request names.
			params.put("mod", "user");
			params.put("code", "save");
			params.put("field", "my_name");// 字段
			params.put("value", name);
			http.postHttp(params);
			break;
		}
		
	}

}
