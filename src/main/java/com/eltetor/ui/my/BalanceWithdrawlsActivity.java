/*
 * Lets the user withdraw money from their account balance. On creation it asks the server for
 * withdrawal information and shows the returned text. On submit it checks the name, account and
 * amount fields against the cached balance in Constants.userinfo, then posts a withdrawal request.
 * Both requests share one AsyncHttpClient that is given a PersistentCookieStore, so cookies saved
 * on the device go with each call. After a successful withdrawal the cached balance is lowered
 * locally and the screen returns to MainActivity, the same exit taken by the back button and the
 * hardware back key.
 */
package com.eltetor.ui.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceWithdrawlsActivity extends Activity implements View.OnClickListener{
	private ImageButton balance_back;
	private EditText balance_momery,balance_account,balance_name;
	private Button balance_commit;
	/**
	 * These are captured from the fields on each submit click and read later by withdraw() and by
	 * its success callback, which subtracts amount from the cached balance.
	 */
	private String name,account,amount;
	/**
	 * Reassigned in each request's onStart and cancelled in that request's onSuccess or onFailure,
	 * so it always refers to the dialog of the latest request started.
	 */
	private ProgressDialog mProgressDialog;
	AsyncHttpClient client = new AsyncHttpClient();
	private String message;
	private TextView text_message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balancewithdrawls);
		// initView must run before getInit, because the getInit callback writes into text_message.
		initView();
		getInit();
	}
	//初始化UI
	private void initView(){
		balance_back = (ImageButton) findViewById(R.id.balance_back);
		balance_momery = (EditText) findViewById(R.id.balance_momery);
		balance_account = (EditText) findViewById(R.id.balance_account);
		balance_name = (EditText) findViewById(R.id.balance_name);
		balance_commit = (Button) findViewById(R.id.balance_commit);
		text_message = (TextView) findViewById(R.id.message);
		balance_back.setOnClickListener(this);
		balance_commit.setOnClickListener(this);
		// The field starts empty and shows the cached balance only as hint text, so the user types
		// the amount themselves.
		balance_momery.setHint("账户当前余额"+Constants.userinfo.getUser_money()+"元");
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 * 按钮监听事件 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.balance_back:
			intent();
			break;
		case R.id.balance_commit:
			account = balance_account.getText().toString();
			name = balance_name.getText().toString();
			amount = balance_momery.getText().toString();
			// The checks run in order (name, then account, then amount); the first empty field
			// shows its toast and nothing is sent. A lone "." is rejected because it is not a
			// number by itself.
			if (name.equals("")||name.equals(null)) {
				ToastUtil.show(this, "请输入收款人姓名");
			}else if (account.equals("")||account.equals(null)) {
				ToastUtil.show(this, "请输入支付宝帐号");
			}else if (amount.equals("")||amount.equals(null)||amount.equals(".")) {
				ToastUtil.show(this, "请输入提现金额");
			}else if (Double.parseDouble(amount)>Double.parseDouble(Constants.userinfo.getUser_money())) {
				ToastUtil.show(this, "提现超出余额");
			}else {
				withdraw();
			}
			break;
		default:
			break;
		}
	}
	//获取是否可以提现初始化
	private void getInit(){
		RequestParams params = new RequestParams();
		// The mod and code pair picks the server operation; both requests in this class post to
		// the same endpoint and differ only in these parameters.
		params.put("mod", "user");
		params.put("code", "useraccount");
		// The cookie store is attached before the post so that the request carries the saved
		// session cookies.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler(){
			//请求前调用
			public void onStart() {
				
				super.onStart();
				mProgressDialog = DialogHelper.showProgressDialog(BalanceWithdrawlsActivity.this);
				mProgressDialog.show();
				
			};
			//成功调用
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// A ret of "0" means success, and the nested data.msg is shown on the page;
					// any other ret shows the top-level msg as a toast instead.
					if (ret.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						message = data.getString("msg");//账户提现信息
						text_message.setText(message);
					}else {
						ToastUtil.show(BalanceWithdrawlsActivity.this, msg);
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed, so the message view keeps whatever text the
					// layout gave it.
					e.printStackTrace();
				}
			}
			//请求失败调用
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(BalanceWithdrawlsActivity.this, R.string.network_error);
			}
		});
	};
	//账户提现提交
	private void withdraw(){
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "accountraply");
		params.put("name", name);//真实名字
		params.put("account", account);//提取到的账户
		params.put("amount", amount);//提现金额
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler(){
			//请求前调用
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper.showProgressDialog(BalanceWithdrawlsActivity.this);
				mProgressDialog.show();
			};
			//成功调用
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					if (ret.equals("0")) {
						// BigDecimal subtracts the decimal strings exactly, for example "100.10"
						// minus "20.05" gives "80.05" with no binary rounding residue.
						BigDecimal b1 = new BigDecimal(Constants.userinfo.getUser_money());
						BigDecimal b2 = new BigDecimal(amount);
						// Only the locally cached balance is changed; the server is not asked for
						// the new value.
						Constants.userinfo.setUser_money(b1.subtract(b2).toString());
						LogUtil.e("test", "余额转出"+b1.subtract(b2).toString());
						ToastUtil.show(BalanceWithdrawlsActivity.this, "余额提现成功");
						intent();
					}else {
						// Any non-zero ret shows the same fixed failure text, and the server's msg
						// is ignored here.
						ToastUtil.show(BalanceWithdrawlsActivity.this, "提交失败,请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//请求失败调用
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(BalanceWithdrawlsActivity.this, R.string.network_error);
			}
		});
	};
	//手机直接返回键销毁Activity并返回MainActivity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event (repeat count 0) is handled, so holding the key does not
		// fire repeatedly. Returning true consumes the event, so the default back handling does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			intent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//销毁Activity返回MainActivity
	private void intent() {
		Intent intent = new Intent();
		intent.putExtra("flag", "0");
		intent.setClass(BalanceWithdrawlsActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing right after starting MainActivity removes this screen from the back stack.
		finish();
		System.gc();
		// Called after startActivity and finish so the slide animation applies to this transition.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
