/*
 * Edits the user's address. onCreate fills the text field from the shared Constants.userinfo
 * record, and the save button posts it to the server as a user save of field my_address. The
 * handler given to HttpUtil closes the screen only when message 0 arrives. On that message the
 * field text is copied into Constants.userinfo and RESULT_OK is returned to the caller; any other
 * message leaves the screen open and the cache untouched.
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
public class AddressActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton address_back;
	private Button address_savebutton;
	private EditText address;
	
	/**
	 * Created with the activity on the thread that builds it, so its messages run on the UI
	 * thread, where the views may be touched.
	 */
	Handler handler =  new Handler() {
        public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 0:
                	// 保存成功
                	ToastUtil.show(AddressActivity.this, "保存成功");
                	// The text is read again here rather than taken from the request, so the cache
                	// holds whatever the field shows when the reply is handled.
                	Constants.userinfo.setMy_address(address.getText().toString());
                	AddressActivity.this.setResult(RESULT_OK, new Intent(AddressActivity.this, SetActivity.class));
        			AddressActivity.this.finish();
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
		setContentView(R.layout.address);
		address_back = (ImageButton)findViewById(R.id.address_back);
		address_savebutton = (Button)findViewById(R.id.address_savebutton);
		address = (EditText)findViewById(R.id.address);
		address_back.setOnClickListener(this);
		address_savebutton.setOnClickListener(this);
		address.setText(Constants.userinfo.getMy_address());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.address_back:
			finish();
			System.gc();
			break;
		case R.id.address_savebutton:
			// 保存地址
			String addresstext = address.getText().toString();				
			HttpUtil http = new HttpUtil(AddressActivity.this, handler);
			RequestParams params = new RequestParams();
			params.put("mod", "user");
			params.put("code", "save");
			params.put("field", "my_address");// 字段
			params.put("value", addresstext);
			http.postHttp(params);
			break;
		}
		
	}

}
