/*
 * Runs a three-step phone registration screen: the user enters a phone number, passes a local
 * image captcha, has a text code sent, confirms that code, then sets a password. Each step posts
 * to the same endpoint through one shared AsyncHttpClient, with the "code" parameter choosing the
 * server action. On a "ret" of "0", the next layout panel is shown and its step label turns red.
 * The fields number, realCode, time, task and mProgressDialog are shared between the click
 * handlers and the async callbacks. After registration succeeds, GetUserInfoHttp reports back
 * through the handler, which saves the uid, sets a push alias and opens MainActivity.
 */
package com.eltetor.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.http.GetUserInfoHttp;
import com.eltetor.tool.Code;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed for the anonymous Handler subclass in the field handler, which
 * holds an implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements OnClickListener {
	private EditText register_phone_number;
	private Button verification_bt;
	private LinearLayout layout_1, layout_2, layout_3;
	private TextView text_1, text_2, text_3, minutes;
	private Button next_bt;
	private EditText verification_number;
	private EditText password_1;
	private EditText password_2;
	private Button regist_bt;
	/**
	 * Phone number captured when the send-code button passes the format check; getVerification and
	 * Submitverification send this value, while register reads the input field again.
	 */
	private String number;
	private ImageButton register_back;
	private TextView register_agre;
	/**
	 * Countdown task for the current send; it is replaced on every successful send and read inside
	 * its own run so it can cancel itself.
	 */
	TimerTask task;
	/**
	 * Text of the captcha image currently shown; it is compared by exact string equality against
	 * what the user types in the dialog.
	 */
	private String realCode;
	/**
	 * Reassigned in each request's onStart and cancelled in that same request's onSuccess or
	 * onFailure.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Seconds left in the resend countdown; reset to 60 right before each schedule call.
	 */
	private int time = 60;
	/**
	 * One Timer for the activity's whole life; once cancelled in onDestroy it accepts no new
	 * tasks.
	 */
	private Timer timer = new Timer();
	private AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no further ticks post label updates to a finished activity.
		timer.cancel();
		super.onDestroy();
	}

	private void initView() {
		register_phone_number = (EditText) this
				.findViewById(R.id.register_phone_number);
		verification_bt = (Button) this.findViewById(R.id.verification_bt);
		layout_1 = (LinearLayout) this.findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) this.findViewById(R.id.layout_2);
		layout_3 = (LinearLayout) this.findViewById(R.id.layout_3);
		text_1 = (TextView) this.findViewById(R.id.text_1);
		text_2 = (TextView) this.findViewById(R.id.text_2);
		text_3 = (TextView) this.findViewById(R.id.text_3);
		minutes = (TextView) this.findViewById(R.id.minutes);
		next_bt = (Button) this.findViewById(R.id.next_bt);
		verification_number=(EditText)this.findViewById(R.id.verification_number);
		password_1 = (EditText) this.findViewById(R.id.password_1);
		password_2 = (EditText) this.findViewById(R.id.password_2);
		regist_bt = (Button) this.findViewById(R.id.regist_bt);
		register_back = (ImageButton) this.findViewById(R.id.register_back);
		register_agre = (TextView) this.findViewById(R.id.register_agre);
		// Only step one is made visible here; the other panels are switched in the response
		// callbacks.
		layout_1.setVisibility(View.VISIBLE);
		verification_bt.setOnClickListener(this);
		next_bt.setOnClickListener(this);
		regist_bt.setOnClickListener(this);
		register_back.setOnClickListener(this);
		register_agre.setOnClickListener(this);
	}

	/**
	 * 验证手机号码格式
	 */

	public static boolean isMobileNO(String mobiles) {
		// For example, "13812345678" matches; "12812345678" fails on the second digit, and a
		// 10-digit number fails on length, since matches tests the whole string.
		String telRegex = "[1][3587]\\d{9}";// 第一位数（对应0到9的数）必须1，第二位数（对应0到9的数）必须3或5或8或7，后九位任意
		if (mobiles.equals(""))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * Shows a local image captcha before any text code is sent. realCode is read from Code right
	 * after the bitmap is set, and refresh repeats the same two calls in the same order. Only an
	 * exact match calls getVerification and closes the dialog; a mismatch leaves it open and shows
	 * a toast.
	 */
	private void showVerificationDialog() {
		View diaView = View.inflate(this, R.layout.verification, null);
		final Dialog dialog = new Dialog(this, R.style.upvipdialog);
		final ImageView verification_img = (ImageView) diaView
				.findViewById(R.id.verification_img);
		ImageView refresh_bt = (ImageView) diaView.findViewById(R.id.refresh_bt);
		Button commit =(Button) diaView.findViewById(R.id.commit);
		final EditText verification_text=(EditText) diaView.findViewById(R.id.verification_text);
		verification_img
				.setImageBitmap(Code.getInstance().createBitmap());
		realCode = Code.getInstance().getCode();
		dialog.setContentView(diaView);
		refresh_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verification_img.setImageBitmap(Code.getInstance()
						.createBitmap());
				realCode = Code.getInstance().getCode();
			}
		});
		commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(verification_text.getText().toString().equals(realCode)){
					getVerification(); 
					dialog.dismiss();
				}else{
					ToastUtil.show(RegisterActivity.this, "验证码输入错误");
				}
			}
		});
		dialog.show();
	}

	/**
	 * Single listener for all five clickable views, dispatched by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verification_bt:
			 // The number is stored here, before the captcha, so the later send and check requests
			 // use the value that passed isMobileNO even if the field is edited afterwards.
			 number = register_phone_number.getText()
						.toString();
				if (isMobileNO(number)) {
					showVerificationDialog();
				} else {
					ToastUtil.show(this, "请填写正确的手机号码!!!");
				}

			break;
		case R.id.next_bt:
			Submitverification();
			break;
		case R.id.regist_bt:
			register();
			break;
		case R.id.register_back:
			finish();
			System.gc();
			break;
		case R.id.register_agre:
			startActivity(new Intent(RegisterActivity.this,ProtocolActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void getVerification() {
		// Asks the server to send a text code to number. The mod and code parameters select the
		// server action; the other requests in this class differ only in code and their extra
		// fields.
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "sendverify");
		params.put("phone", number);
		// The PersistentCookieStore sends cookies kept from earlier responses, so the send, check
		// and register calls share cookies; the timeout is 30000 ms, i.e. 30 seconds.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Shown on start and cancelled in both onSuccess and onFailure, so every request
				// path closes the dialog it opened.
				mProgressDialog = DialogHelper
						.showProgressDialog(RegisterActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				JSONObject json;
				try {
					// A body that is not JSON, or one missing the "ret" or "msg" key, throws
					// JSONException and is reported as a network error.
					json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");

					// Both "0" and "2217" advance to step two and start the countdown; any other
					// value shows the server's msg and keeps the user on step one.
					if (ret.equals("0") || ret.equals("2217")) {
						layout_1.setVisibility(View.GONE);
						layout_2.setVisibility(View.VISIBLE);
						text_1.setTextColor(getResources()
								.getColor(R.color.black));
						text_2.setTextColor(getResources().getColor(R.color.red));
						minutes.setText("60秒");
						// With delay 0 and period 1000 ms, the first tick runs at once, so 60
						// becomes 59 and the label shows 59秒 almost immediately. After 60 ticks it
						// reads 0秒; the next tick sees time <= 0 and cancels the task.
						task = new TimerTask() {

							@Override
							public void run() {
								// TimerTask runs on the Timer's background thread, so the label is
								// changed through runOnUiThread.
								runOnUiThread(new Runnable() { // UI thread
									@Override
									public void run() {
										if (time <= 0) {
											minutes.setText(time + "秒");
											task.cancel();
										} else {
											time--;
											minutes.setText(time + "秒");
										}
									}
								});
							}
						};
						time = 60;
						if (!isDestroyed()) { // 离开页面后 timer 已取消
							// Scheduling on a Timer that onDestroy has already cancelled would
							// throw IllegalStateException.
							timer.schedule(task, 0, 1000);
						}
					}else{
						ToastUtil.show(RegisterActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(RegisterActivity.this, R.string.network_error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(RegisterActivity.this, R.string.network_error);
			}
		});
	}

	/**
	 * 检验验证码
	 */
	private void Submitverification() {
		// Checks the typed text code for number with action checkregmsgid. On "0" it moves from
		// panel two to panel three and marks step three red; otherwise it shows the server's msg.
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "checkregmsgid");
		params.put("phone", number);
		params.put("msgid", verification_number.getText().toString());
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(RegisterActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				JSONObject json;
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");

					if (ret.equals("0")) {
						layout_2.setVisibility(View.GONE);
						layout_3.setVisibility(View.VISIBLE);
						text_2.setTextColor(getResources()
								.getColor(R.color.black));
						text_3.setTextColor(getResources().getColor(R.color.red));

					}else{
						ToastUtil.show(RegisterActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(RegisterActivity.this, R.string.network_error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(RegisterActivity.this, R.string.network_error);
			}
		});
	}

	/**
	 * 提交注册
	 */
	public void register() {
		// Sends the phone field, the typed code and both password entries with action
		// registerphone. Unlike the earlier steps, the phone is read from the field here, not from
		// number.
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "registerphone");
		params.put("phone", register_phone_number.getText().toString());
		params.put("msgid", verification_number.getText().toString());
		params.put("password",password_1.getText().toString());
		params.put("password2", password_2.getText().toString());
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(RegisterActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				JSONObject json;
				try {
					json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");

					if (ret.equals("0")) {
						// On success the user info is fetched next; its result arrives later as a
						// message to handler, not here.
						GetUserInfoHttp getuserinfo = new GetUserInfoHttp(
								RegisterActivity.this, handler);
						getuserinfo.getUserInfo();
					}else{
						ToastUtil.show(RegisterActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(RegisterActivity.this, R.string.network_error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(RegisterActivity.this, R.string.network_error);
			}
		});
	}

	/**
	 * Only what == 0 is acted on: it saves the uid, opens MainActivity with extra "flag" set to
	 * "0", finishes this screen and plays the slide transition. Other values only reach
	 * super.handleMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				saveUserinfo();
				Intent intent = new Intent();
				intent.putExtra("flag", "0");
				intent.setClass(RegisterActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				System.gc();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void saveUserinfo() {
		// JPush is initialised before putUid sets the alias. Constants.userinfo must already be
		// non-null, since getUid is called on it twice here.
		JPushInterface.init(getApplicationContext());
		putUid("party_" + Constants.userinfo.getUid());
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		// The uid is written to the private "user_info" preferences; commit writes synchronously
		// on the UI thread.
		editor.putString("uid", Constants.userinfo.getUid());
		editor.commit();
	}

	private void putUid(String uid) {
		// The alias is "party_" followed by the uid; for example, uid "42" gives "party_42". The
		// callback only logs the result code, alias and tags.
		JPushInterface.setAlias(this, uid, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				LogUtil.e("test", "结果=" + code + "------" + alias + "----"
						+ tags);

			}
		});
	}
}
