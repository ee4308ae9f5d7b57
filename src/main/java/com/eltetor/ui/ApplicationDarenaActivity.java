/*
 * Shows the Darena application conditions for the signed-in user and lets them apply. onCreate
 * binds the views and then calls applyInit, which posts the expertapply request. Its response
 * fills applicationconditions, sets isApply from the overall status, and posts message 0 so that
 * handler runs initshow to paint the three check icons. The apply button sends expertsave through
 * applyDarena only while isApply is true. Each rejection code that applyDarena recognises opens a
 * dialog whose confirm button closes the activity.
 */
package com.eltetor.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.bean.Applicationconditions;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.my.AuthenticationActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ApplicationDarenaActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton image_back;
	
	/**
	 * One status icon per condition: index 0 of applicationconditions drives apply_check_1, index
	 * 1 drives apply_check_2, and index 2 drives apply_check_3.
	 */
	private ImageView apply_check_1;
	private ImageView apply_check_2;
	private ImageView apply_check_3;
	private Button apply_bt;
	/**
	 * Rows that open the authentication screen (renfen) and the settings screen (xinxi); initshow
	 * leaves each clickable only while its condition is unfinished.
	 */
	private RelativeLayout renfen;
	private RelativeLayout xinxi;
	private ProgressDialog  mProgressDialog;
	
	/**
	 * Filled by applyInit in server order, so a list position maps directly to an icon; items are
	 * appended and the list is never cleared.
	 */
	private ArrayList<Applicationconditions> applicationconditions = new ArrayList<Applicationconditions>();
	/**
	 * One client shared by applyInit and applyDarena; each request sets the cookie store and the
	 * timeout on it again before posting.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Boxed flag that starts false; only an overall status of "0" sets it to true, and only then
	 * does apply_bt send a request.
	 */
	private Boolean isApply = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applictiondarena);
		initView();
		// Runs after initView because the response callbacks write to apply_bt and, through
		// initshow, to the bound views.
		applyInit();
	}
	private void initView() {
		image_back = (ImageButton)findViewById(R.id.apply_darena_back);
		apply_check_1 =(ImageView) findViewById(R.id.apply_check_1);
		apply_check_2 =(ImageView) findViewById(R.id.apply_check_2);
		apply_check_3 =(ImageView) findViewById(R.id.apply_check_3);
		renfen =(RelativeLayout) findViewById(R.id.renfen);
		apply_bt =(Button) findViewById(R.id.apply_bt);
		xinxi =(RelativeLayout) findViewById(R.id.xinxi);
		
		
		image_back.setOnClickListener(this);
		apply_bt.setOnClickListener(this);
		renfen.setOnClickListener(this);
		xinxi.setOnClickListener(this);
	}
	/**
	 * Created in a field initializer on the main thread, so initshow runs there even though it is
	 * triggered from the response callback.
	 */
	Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initshow();
				break;

			default:
				break;
			}
			
			// Calling super still hands the message on to handleMessage, which is not overridden,
			// so case 0 above does all the work.
			super.dispatchMessage(msg);
		}
		
	};
	/**
	 * Walks the condition list and maps status "0" to the unfinished icon and any other status to
	 * the finish icon. For example, statuses ["0","1","0"] give icons unfinished, finish,
	 * unfinished, with renfen and xinxi both clickable. Entries past index 2 are ignored, and a
	 * shorter list leaves the remaining icons as the layout set them.
	 */
	private void initshow() {
	
		
		for(int i=0;i<applicationconditions.size();i++){
			if(i==0){
				if(applicationconditions.get(i).getStatus().equals("0")){
					apply_check_1.setBackgroundResource(R.drawable.unfinished);
					renfen.setClickable(true);
				}else {
					apply_check_1.setBackgroundResource(R.drawable.finish);
					renfen.setClickable(false);
				}
			}else if(i==1){
				if(applicationconditions.get(i).getStatus().equals("0")){
					// The second condition has no row to toggle; only its icon changes.
					apply_check_2.setBackgroundResource(R.drawable.unfinished);
				}else {
					apply_check_2.setBackgroundResource(R.drawable.finish);
				}
			}else if(i==2){
				if(applicationconditions.get(i).getStatus().equals("0")){
					xinxi.setClickable(true);
					apply_check_3.setBackgroundResource(R.drawable.unfinished);
				}else {
					apply_check_3.setBackgroundResource(R.drawable.finish);
					xinxi.setClickable(false);
				}
			}
		}
	
		
		
			
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_darena_back:
			finish();
			// Requests a collection after finishing; this does not affect the navigation.
			System.gc();
			break;
		case R.id.renfen:
			startActivity(new Intent(this,AuthenticationActivity.class));
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.xinxi:
			startActivity(new Intent(this,SetActivity.class));
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.apply_bt:
			// While isApply is false, tapping the button does nothing; for statuses "1" to "4" it
			// is also greyed out.
			if(isApply){
				applyDarena();
			}
			break;
			

		default:
			break;
		}
		
	}
	/**
	 * 达人申请条件
	 */
	private void applyInit() {
		RequestParams params = new RequestParams();
        params.put("mod","user");
        params.put("code", "expertapply");
    	// PersistentCookieStore keeps its cookies in SharedPreferences, so cookies stored by
    	// earlier requests go out with this one.
    	PersistentCookieStore myCookieStore = new PersistentCookieStore(ApplicationDarenaActivity.this);
		client.setCookieStore(myCookieStore);
		// Timeout in milliseconds: 30 seconds.
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				 // onStart runs before the request goes out; the dialog stored here is the one
				 // that onSuccess and onFailure cancel.
				 mProgressDialog = DialogHelper.showProgressDialog(ApplicationDarenaActivity.this);
				 mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					// Any ret other than "0" is shown as the please_login message, and the icons
					// and button are left untouched.
					if(json.getString("ret").equals("0")){
						String data =json.getString("data");
						// getString returns nested JSON as text, which is parsed again here to
						// read status and list.
						JSONObject jsondate = new JSONObject(data);
						String data_status = jsondate.getString("status");
						// Each list item must have both content and status; if either is missing,
						// a JSONException stops the loop before handler is notified.
						JSONArray array =jsondate.getJSONArray("list");
						for(int i=0;i<array.length();i++){
	            			JSONObject ob =array.getJSONObject(i);
	            			String content =ob.getString("content");
	            			String status =ob.getString("status");
	            			applicationconditions.add(new Applicationconditions(content,status));
							
	            		}
						// Only queues the message; initshow runs after this callback returns, by
						// which time the isApply branch below has already run.
						handler.sendEmptyMessage(0);
						// Status "0" enables applying, and "1" to "4" disable it and grey the
						// button. Any other value leaves isApply as it was, which is false unless
						// it was set earlier.
						if(data_status.equals("0")){
							isApply = true;
						}else if(data_status.equals("1")){
							isApply = false;
							
							apply_bt.setBackgroundResource(android.R.color.darker_gray);
							
						}else if(data_status.equals("2")){
							isApply = false;
							
							apply_bt.setBackgroundResource(android.R.color.darker_gray);
							
						}else if(data_status.equals("3")){
							isApply = false;
							
							apply_bt.setBackgroundResource(android.R.color.darker_gray);
							
						}else if(data_status.equals("4")){
							isApply = false;
							
							apply_bt.setBackgroundResource(android.R.color.darker_gray);
							
						}
						LogUtil.e("test", "达人申请"+applicationconditions.toString());
					}else {
						
						ToastUtil.show(ApplicationDarenaActivity.this, R.string.please_login);
						
					}
					

				} catch (JSONException e) {
					// On a parse error the progress dialog is already cancelled, but handler may
					// not have been notified and isApply keeps its previous value.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
               // Network or HTTP failure: closes the progress dialog and shows network_error; no
               // state changes.
               mProgressDialog.cancel();
				ToastUtil.show(ApplicationDarenaActivity.this, R.string.network_error);
			}
		});
	}
	/**
	 * 申请达人
	 */
	private void applyDarena() {
		RequestParams params = new RequestParams();
        params.put("mod","user");
        // Same endpoint and session cookies as applyInit; only the code parameter differs.
        params.put("code", "expertsave");
    	PersistentCookieStore myCookieStore = new PersistentCookieStore(ApplicationDarenaActivity.this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				 mProgressDialog = DialogHelper.showProgressDialog(ApplicationDarenaActivity.this);
				 mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					String ret =json.getString("ret");
					// ret "0" only shows a toast and keeps the screen open. Codes 2926 to 2929
					// each show their named string in a dialog that closes the activity. Any other
					// code shows nothing.
					if(ret.equals("0")){
						ToastUtil.show(ApplicationDarenaActivity.this,R.string.apply_sucsses);
					}else if(ret.equals("2926")){
						
						showDialog(getString(R.string.dissatisfy));
						
					}else if(ret.equals("2927")){
						
						showDialog(getString(R.string.underreview));
						
					}else if(ret.equals("2928")){
						
						showDialog(getString(R.string.alreadypeople));
						
					}else if(ret.equals("2929")){
						showDialog(getString(R.string.nopass));
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(ApplicationDarenaActivity.this, R.string.network_error);
			}
		});
	}
	/**
	 * Tip dialog with an empty title whose confirm button finishes this activity, so each
	 * rejection ends the screen.
	 */
	private void showDialog(String msg){
	
		DialogHelper.showTipsWithOnClickTrueCallBack(ApplicationDarenaActivity.this, "", msg, "确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				System.gc();
				
			}
		});
		
	    }
}
