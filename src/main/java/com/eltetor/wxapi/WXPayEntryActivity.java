/*
 * Handles WeChat SDK callbacks for this app and, when a payment reports success, confirms the
 * order with the server before moving the user on. onCreate and onNewIntent pass each incoming
 * intent to the WeChat API, which calls back onResp. A successful pay result posts a query for
 * Url.order_sn through HttpUtil, and the handler's case 0 picks the next screen from
 * Url.From_FunctionorVIP. inquirePay runs the same query with its own HTTP client and progress
 * dialog.
 */
package com.eltetor.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eltetor.R;
import com.eltetor.config.Url;
import com.eltetor.http.HttpUtil;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.MainActivity;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.ui.my.MyReleaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private ProgressDialog mProgressDialog;
	private AsyncHttpClient client = new AsyncHttpClient();
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
    	// The API object must exist before handleIntent, since onNewIntent reuses it for later
    	// intents.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the callback being handled now.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.e("test", " errCode = " + resp.errCode);

		// 5: 微信支付结果
		if (resp.getType() == 5) {
				// Success from the WeChat client is not taken as final; the order status is
				// queried on the server. Codes other than 0, -1 and -2 leave this activity open
				// with no message.
				if (resp.errCode == 0) {
					HttpUtil http = new HttpUtil(this, handler);
					RequestParams params = new RequestParams();
					params.put("mod", "payment");
					params.put("code", "queryorder");
					// Url.order_sn is shared static state and must already hold the number of the
					// order just paid.
					params.put("order_sn", Url.order_sn);
					http.postHttp(params);

				} else if (resp.errCode == -1) {
						ToastUtil.show(WXPayEntryActivity.this, "支付失败");
						finish();
						System.gc();
					
				} else if (resp.errCode == -2) {
						ToastUtil.show(WXPayEntryActivity.this, "支付取消");
						finish();
						System.gc();
				}
			}

		}
	

	/**
	 * 支付结果查询
	 */
	private void inquirePay(String order_sn) {
		final RequestParams params = new RequestParams();
		params.put("mod", "payment");
		params.put("code", "queryorder");
		params.put("order_sn", order_sn);

		// The persistent cookie store lets the request carry the session cookies saved for this
		// app.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://party.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is opened in onStart and cancelled in both onSuccess and onFailure.
				mProgressDialog = DialogHelper.showProgressDialog(
						WXPayEntryActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				mProgressDialog.cancel();
				String result = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A ret of "0" means the server marks the order paid; any other value shows a
					// failure toast and returns to MainActivity.
					if (jsonObject.getString("ret").equals("0")) {
						ToastUtil.show(WXPayEntryActivity.this, "支付成功");
						if(Url.From_FunctionorVIP.equals("1")){
							// Uses an empty uid when no user is stored. This branch opens the
							// detail screen without finishing this activity.
							String login_uid = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uid", "");
							Intent intent = new Intent();
							intent.putExtra("eid",Url.eid);
							intent.putExtra("create_uid", login_uid);
							intent.putExtra("from", "pay");
							intent.setClass(WXPayEntryActivity.this,FunctionDetailActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.putExtra("flag", "0");
							intent.setClass(WXPayEntryActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
							System.gc();
						}
					} else {
						ToastUtil.show(WXPayEntryActivity.this, "支付失败,请联系管理员");
						startActivity(new Intent(WXPayEntryActivity.this,MainActivity.class));
						finish();
						System.gc();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, so the user sees no message after the
					// dialog closes.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				mProgressDialog.cancel();
				ToastUtil.show(WXPayEntryActivity.this, R.string.network_error);
			}
		});

	}
	
	Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 订单查询成功的回调
				ToastUtil.show(WXPayEntryActivity.this, "支付成功");
				// "1" leads to MyReleaseActivity; any other value is treated as a VIP purchase.
				if(Url.From_FunctionorVIP.equals("1")){
					Intent intent= new Intent();
					intent.putExtra("flag", "0");
					intent.setClass(WXPayEntryActivity.this, MyReleaseActivity.class);
					startActivity(intent);
					finish();
					System.gc();
			  		// Called after finish, so the slide animation applies to leaving this screen.
			  		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else{
					// Updates the cached user info in memory, so the new VIP grade shows without
					// reloading the profile.
					Constants.userinfo.setVip_grade_name(Url.Vip_Name);
					Constants.userinfo.setVip_grade("1");
					Intent intent= new Intent();
					intent.putExtra("flag", "0");
					intent.setClass(WXPayEntryActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					System.gc();

				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
