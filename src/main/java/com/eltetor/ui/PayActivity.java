/*
 * Shows an order and pays it with Alipay or WeChat Pay. onCreate reads the order fields from the
 * intent, shows them and sets the result to RESULT_OK at once. Alipay runs on a worker thread and
 * posts its raw result to handler. On status 9000, the same handler receives the server's order
 * query reply and, when it reports success, opens the next screen. WeChat Pay first asks the
 * server for prepay data, which wxHandler turns into the payment request it sends.
 */
package com.eltetor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.config.Url;
import com.eltetor.http.HttpUtil;
import com.eltetor.tool.Constants;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.my.MyReleaseActivity;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付订单 (活动发布 from="1", VIP 升级 from="2")
 * 返回调用者时结果为 RESULT_OK: 订单已生成, 调用者再次支付时不必重新下单
 */
@SuppressLint("HandlerLeak")
public class PayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The what value for the Alipay result posted from the worker thread.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * The what value of an order query reply, which handler treats as paid.
	 */
	private static final int QUERY_OK = 0;
	/** 与 WXPayEntryActivity 相同的微信 app id */
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	private ImageButton pay_back;
	private ImageView ico_vip;
	private TextView payname_1, payname_2, payname_3, payname_4;
	private View zhifubao_pay, weixin_pay;

	/**
	 * Order fields from the intent; out_trade_no also identifies the order in the server requests.
	 */
	private String from, out_trade_no, total_fee, subject, body, notify_url, it_b_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		out_trade_no = intent.getStringExtra("out_trade_no");
		total_fee = intent.getStringExtra("total_fee");
		subject = intent.getStringExtra("subject");
		body = intent.getStringExtra("body");
		notify_url = intent.getStringExtra("notify_url");
		it_b_pay = intent.getStringExtra("it_b_pay");

		pay_back = (ImageButton) findViewById(R.id.pay_back);
		ico_vip = (ImageView) findViewById(R.id.ico_vip);
		payname_1 = (TextView) findViewById(R.id.payname_1);
		payname_2 = (TextView) findViewById(R.id.payname_2);
		payname_3 = (TextView) findViewById(R.id.payname_3);
		payname_4 = (TextView) findViewById(R.id.payname_4);
		zhifubao_pay = findViewById(R.id.zhifubao_pay);
		weixin_pay = findViewById(R.id.weixin_pay);

		// VIP 升级时显示 VIP 图标
		ico_vip.setVisibility("2".equals(from) ? View.VISIBLE : View.GONE);
		payname_1.setText(subject);
		payname_2.setText(body);
		payname_3.setText("金额: " + total_fee + "元");
		payname_4.setText("订单号: " + out_trade_no);

		pay_back.setOnClickListener(this);
		zhifubao_pay.setOnClickListener(this);
		weixin_pay.setOnClickListener(this);
		// Set before any payment, so the caller sees RESULT_OK however this screen closes.
		setResult(RESULT_OK);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_back:
			finish();
			break;
		case R.id.zhifubao_pay:
			alipay();
			break;
		case R.id.weixin_pay:
			wxpay();
			break;
		}
	}

	/**
	 * 支付宝支付: 支付接口会阻塞, 在子线程调用, 结果交给 handler
	 */
	private void alipay() {
		// Builds the Alipay order string from key="value" pairs joined by &; the intent values go
		// in as given.
		final String orderInfo = "service=\"mobile.securitypay.pay\"" + "&_input_charset=\"utf-8\""
				+ "&payment_type=\"1\"" + "&out_trade_no=\"" + out_trade_no + "\"" + "&subject=\"" + subject
				+ "\"" + "&body=\"" + body + "\"" + "&total_fee=\"" + total_fee + "\"" + "&notify_url=\""
				+ notify_url + "\"" + "&it_b_pay=\"" + it_b_pay + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocks this worker thread until the payment finishes; obtainMessage then hands
				// the result string to handler's thread.
				String result = new PayTask(PayActivity.this).pay(orderInfo);
				handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}

	/**
	 * 微信支付: 服务器先向微信下单 (预支付订单, 签名), 结果交给 wxHandler 发给微信;
	 * 支付结果由微信打开 WXPayEntryActivity 返回
	 */
	private void wxpay() {
		RequestParams params = new RequestParams();
		params.put("mod", "payment");
		params.put("code", "wxprepay");
		params.put("order_sn", out_trade_no);
		new HttpUtil(this, wxHandler).postHttp(params);
	}

	/**
	 * Created as a field, so it handles messages on the thread that built the activity.
	 */
	Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Expects msg.obj to be the reply JSONObject. If data lacks a field, the code ends
				// in the failure toast.
				JSONObject data = ((JSONObject) msg.obj).getJSONObject("data");
				PayReq req = new PayReq();
				req.appId = WX_APP_ID;
				req.partnerId = data.getString("partnerid");
				req.prepayId = data.getString("prepayid");
				req.nonceStr = data.getString("noncestr");
				req.timeStamp = data.getString("timestamp");
				req.packageValue = data.getString("package");
				req.sign = data.getString("sign");
				IWXAPI api = WXAPIFactory.createWXAPI(PayActivity.this, WX_APP_ID);
				// Registers the app id before sending, then hands the request to WeChat.
				api.registerApp(WX_APP_ID);
				api.sendReq(req);
			} catch (JSONException e) {
				ToastUtil.show(PayActivity.this, "支付失败");
			}
		}
	};

	/** 支付宝结果中的 resultStatus */
	private static String resultStatus(String result) {
		// Finds the value inside resultStatus={...}, so "resultStatus={9000};memo={}" gives
		// "9000". A result without the marker gives "", which handler reports as a failure.
		int start = result.indexOf("resultStatus={");
		if (start < 0) {
			return "";
		}
		start += "resultStatus={".length();
		return result.substring(start, result.indexOf("}", start));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				String status = resultStatus((String) msg.obj);
				// 9000 is treated as paid, 8000 as still being confirmed and 6001 as cancelled;
				// anything else counts as failed.
				if (status.equals("9000")) {
					// 以服务器的订单状态为准
					RequestParams params = new RequestParams();
					params.put("mod", "payment");
					params.put("code", "queryorder");
					params.put("order_sn", out_trade_no);
					// Passes this handler, so the reply comes back into the switch below.
					new HttpUtil(PayActivity.this, handler).postHttp(params);
				} else if (status.equals("8000")) {
					ToastUtil.show(PayActivity.this, "支付结果确认中");
				} else if (status.equals("6001")) {
					ToastUtil.show(PayActivity.this, "支付取消");
				} else {
					ToastUtil.show(PayActivity.this, "支付失败");
				}
				break;
			case QUERY_OK:
				ToastUtil.show(PayActivity.this, "支付成功");
				Intent intent = new Intent();
				intent.putExtra("flag", "0");
				// from "1" goes on to MyReleaseActivity; any other value is treated as a VIP
				// upgrade.
				if ("1".equals(from)) {
					intent.setClass(PayActivity.this, MyReleaseActivity.class);
				} else {
					// Updates the logged-in user in memory at once, so Constants.userinfo must
					// already be set here.
					Constants.userinfo.setVip_grade_name(Url.Vip_Name);
					Constants.userinfo.setVip_grade("1");
					intent.setClass(PayActivity.this, MainActivity.class);
				}
				// Starts the next screen with flag "0" and closes this one; the transition applies
				// to that switch.
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
		}
	};
}
