/*
 * Resets a password in three steps, one per layout, with text_1 to text_3 turning red to mark the
 * current step. Step one checks the phone format with isMobileNO and then asks for a locally drawn
 * image code. A match calls getVerification, whose success reveals layout_2 and starts a 60-second
 * countdown on the shared timer. Step two posts checkpwdmsgid, and ret "0" reveals layout_3. Step
 * three posts getpwdbyphone; on ret "0" it hands handler to GetUserInfoHttp, and message 0 opens
 * MainActivity and closes this screen. All requests read the phone field again when they are
 * built.
 */
package com.eltetor.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.http.GetUserInfoHttp;
import com.eltetor.tool.Code;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText register_phone_number;
	private Button verification_bt;
	private LinearLayout layout_1,layout_2,layout_3;
	private TextView text_1,text_2,text_3;
	private TextView minutes;
	private Button next_bt;
	private EditText verification_number;
	private EditText password_1,password_2;
	private Button regist_bt;
	private ImageButton findpassword_back;
	/**
	 * Code text for the image shown in the dialog; it is replaced each time a new bitmap is drawn.
	 */
	private String realCode;
	/**
	 * Saved only for the format check; the requests read register_phone_number again instead of
	 * using this value.
	 */
	private String number;
	private ProgressDialog  mProgressDialog;
	/**
	 * Seconds left on the countdown; decremented on the UI thread by the timer task.
	 */
	private int time = 60;
	/**
	 * Single timer for every countdown; it is cancelled in onDestroy and cannot be scheduled again
	 * after that.
	 */
	private Timer timer = new Timer();
	private AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread and any pending tick, so the countdown never touches views after
		// destruction.
		timer.cancel();
		super.onDestroy();
	}

	private void initView() {
		register_phone_number =(EditText) findViewById(R.id.register_phone_number);
		verification_bt = (Button) findViewById(R.id.verification_bt);
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		layout_3 = (LinearLayout) findViewById(R.id.layout_3);
		text_1 = (TextView) findViewById(R.id.text_1);
		text_2 = (TextView) findViewById(R.id.text_2);
		text_3 = (TextView) findViewById(R.id.text_3);
		minutes = (TextView) findViewById(R.id.minutes);
		next_bt = (Button) findViewById(R.id.next_bt);
		verification_number = (EditText) findViewById(R.id.verification_number);
		password_1 = (EditText) findViewById(R.id.password_1);
		password_2 =(EditText) findViewById(R.id.password_2);
		regist_bt = (Button) findViewById(R.id.regist_bt);
		findpassword_back = (ImageButton) findViewById(R.id.findpassword_back);
		
		// Step one is shown first; the starting visibility of the other two layouts comes from the
		// layout file.
		layout_1.setVisibility(View.VISIBLE);
		
		
		verification_bt.setOnClickListener(this);
		next_bt.setOnClickListener(this);
		regist_bt.setOnClickListener(this);
		findpassword_back.setOnClickListener(this);
	}

	/**
	 * Builds a new dialog on each call. realCode is read after every createBitmap call, both here
	 * and on refresh, so the comparison follows the image currently shown.
	 */
	private void showVerificationDialog(){
		View diaView = View.inflate(this, R.layout.verification, null);
		final Dialog dialog = new Dialog(this, R.style.upvipdialog);
		final ImageView verification_img = (ImageView)diaView.findViewById(R.id.verification_img);
		ImageView refresh_bt =(ImageView)diaView.findViewById(R.id.refresh_bt);
		Button commit = (Button)diaView.findViewById(R.id.commit);
		final EditText verification_text = (EditText)diaView.findViewById(R.id.verification_text);
		verification_img.setImageBitmap(Code.getInstance().createBitmap());
		realCode = Code.getInstance().getCode();
		dialog.setContentView(diaView);
		refresh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verification_img.setImageBitmap(Code.getInstance().createBitmap());
				realCode = Code.getInstance().getCode();
				
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exact, case-sensitive comparison; a wrong entry keeps the dialog open so the
				// user can retry or refresh.
				if(verification_text.getText().toString().equals(realCode)){
					// Starts the asynchronous SMS request and then dismisses the dialog; the step
					// change waits for the response.
					getVerification();
					dialog.dismiss();
				}else {
					ToastUtil.show(FindPasswordActivity.this, "验证码输入错误");
				}
				
			}
		});
		
		
		dialog.show();
	}
	/**
	 * register passes this handler to GetUserInfoHttp, and message 0 is the only one acted on
	 * here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("flag", "0");
				
				intent.setClass(FindPasswordActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				System.gc();
				// Called after startActivity and finish so the slide animation applies to this
				// transition.
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
		
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpassword_back:
			finish();
			System.gc();
			break;
		case R.id.verification_bt:
			number =register_phone_number.getText().toString();
			// The format check gates the image-code dialog; an invalid number shows a toast and
			// sends no request.
			if(isMobileNO(number)){
				showVerificationDialog();
			}else{
				ToastUtil.show(this, "请填写正确热手机号码!!!");
			}
			
			break;
		case R.id.next_bt:
			Submitverification();
			break;
		case R.id.regist_bt:
			register();
			break;

		default:
			break;
		}
		
	}
	 /**
	  * Accepts exactly 11 digits that start with 1 followed by 3, 5 or 8, because matches tests
	  * the whole string. For example, "13800138000" passes, "12345678901" fails on the second
	  * digit, and a 10-digit number fails on length.
	  */
	 public static boolean isMobileNO(String mobiles) {
	        String telRegex = "[1][358]\\d{9}";
	        return !mobiles.equals("") && mobiles.matches(telRegex);
	 }
	 
	/**
	 * Kept in a field so the Runnable below can cancel the task that is running it; each
	 * successful getVerification replaces it.
	 */
	TimerTask task;
	/**
	 *客户端获取验证码接口 
	 */
	public void getVerification() {
		RequestParams params = new RequestParams();
        params.put("mod","public");
        params.put("code", "phoneverify");
        // Read from the field now, so the number sent is whatever is typed at request time.
        params.put("phone", register_phone_number.getText().toString());
    	PersistentCookieStore myCookieStore = new PersistentCookieStore(FindPasswordActivity.this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				 mProgressDialog = DialogHelper.showProgressDialog(FindPasswordActivity.this);
				 mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				Log.e("test", "验证接口="+result);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					// msg is read before ret is checked, so a reply without msg throws, is caught
					// below, and does not advance the step even when ret is "0".
					String msg =json.getString("msg");
					// Both "0" and "2828" move to step two; any other ret shows the server's msg
					// text.
					if(ret.equals("0")||ret.equals("2828")){
						layout_1.setVisibility(View.GONE);
						layout_2.setVisibility(View.VISIBLE);
						text_1.setTextColor(getResources().getColor(R.color.black));
						text_2.setTextColor(getResources().getColor(R.color.red));
						
						// Shown at once; the first tick, with no delay, lowers it to 59.
						minutes.setText("60秒");
						task = new TimerTask() {
							
							@Override
							public void run() {
								// TimerTask runs on the timer's own thread, so view updates are
								// posted to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Starting from 60, ticks show 59 down to 0; the next tick
										// shows 0 again and cancels the task, leaving the timer
										// free for later tasks.
										if(time <= 0){
											minutes.setText(time+"秒");
											task.cancel();
										}
										else {
											time--;
											minutes.setText(time+"秒");
										}
										
									}
								});
								
							}
						};
						// Reset before scheduling so each new countdown starts from a full 60
						// seconds.
						time = 60;
						if (!isDestroyed()) { // 离开页面后 timer 已取消
							// First run immediately, then once every 1000 ms.
							timer.schedule(task, 0, 1000);
						}
					}else {
						ToastUtil.show(FindPasswordActivity.this,msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
               mProgressDialog.cancel();
				ToastUtil.show(FindPasswordActivity.this, R.string.network_error);
			}
		});
	}
	/**
	 * 客户端提交验证码接口
	 */
	private void Submitverification() {
		RequestParams params = new RequestParams();
        params.put("mod","public");
        params.put("code", "checkpwdmsgid");
        params.put("phone", register_phone_number.getText().toString());
        // msgid carries the SMS code typed in step two.
        params.put("msgid", verification_number.getText().toString());
    	PersistentCookieStore myCookieStore = new PersistentCookieStore(FindPasswordActivity.this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				 mProgressDialog = DialogHelper.showProgressDialog(FindPasswordActivity.this);
				 mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg =json.getString("msg");
					// Only ret "0" reveals layout_3; any other value toasts the server's msg, and
					// a missing msg key aborts through the JSONException path.
					if(ret.equals("0")){
						layout_2.setVisibility(View.GONE);
						layout_3.setVisibility(View.VISIBLE);
						text_2.setTextColor(getResources().getColor(R.color.black));
						text_3.setTextColor(getResources().getColor(R.color.red));
					}else {
						ToastUtil.show(FindPasswordActivity.this,msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
               mProgressDialog.cancel();
				ToastUtil.show(FindPasswordActivity.this, R.string.network_error);
			}
		});
	}
	/**
	 * 找回密码的接口
	 */
	public void register() {
		// Sends phone, SMS code and both password fields exactly as typed.
		RequestParams params = new RequestParams();
        params.put("mod","public");
        params.put("code", "getpwdbyphone");
        params.put("phone", register_phone_number.getText().toString());
        params.put("msgid", verification_number.getText().toString());
        params.put("password", password_1.getText().toString());
        params.put("password2", password_2.getText().toString());
    	PersistentCookieStore myCookieStore = new PersistentCookieStore(FindPasswordActivity.this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				 mProgressDialog = DialogHelper.showProgressDialog(FindPasswordActivity.this);
				 mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				mProgressDialog.cancel();
				final String result = new String(responseBody);
				LogUtil.e("test", "提交="+result);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					// Success does not move to another step; it fetches the user info, whose
					// callback through handler opens MainActivity. Any other ret shows a generic
					// failure message rather than the server text.
					if(ret.equals("0")){
						GetUserInfoHttp  getuserinfo = new GetUserInfoHttp(FindPasswordActivity.this, handler);
						getuserinfo.getUserInfo();
					}else {
						ToastUtil.show(FindPasswordActivity.this, R.string.faild_findpassword);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
               mProgressDialog.cancel();
				ToastUtil.show(FindPasswordActivity.this, R.string.network_error);
			}
		});
	}
}
