/*
 * Offers three VIP grades and, after a confirmation dialog, asks the user API to create an upgrade
 * order for the chosen grade, then opens PayActivity with the order details. Each grade button
 * maps to one grade string. That string flows through showDialog() into upgarde() and back into
 * the success callback, where it selects the name stored in Url.Vip_Name. Order data is passed
 * both as intent extras and through static Url fields, so those fields hold the latest order until
 * something overwrites them.
 */
package com.eltetor.ui.my;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.config.Url;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.PayActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeVIPActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton tong_vip;
	private ImageButton yin_vip;
	private ImageButton jin_vip;
	private ImageButton upgardeback;
	/**
	 * Set in onCreate to the most recently created instance; this class never clears it.
	 */
	public static UpgradeVIPActivity instance;
	AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * These strings are sent as the grade parameter and compared again on success, so each must
	 * stay distinct.
	 */
	private String TONGVIP = "30";// 铜牌
	private String YINVIP = "20";// 银牌
	private String JINGVIP = "10";// 金牌

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgradevip);
		initView();
		instance = this;
	}

	private void initView() {
		tong_vip = (ImageButton) findViewById(R.id.tong_vip);
		yin_vip = (ImageButton) findViewById(R.id.yin_vip);
		jin_vip = (ImageButton) findViewById(R.id.jin_vip);
		upgardeback = (ImageButton) findViewById(R.id.upgarde_back);
		tong_vip.setOnClickListener(this);
		yin_vip.setOnClickListener(this);
		jin_vip.setOnClickListener(this);
		upgardeback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgarde_back:
			finish();
			System.gc();
			break;
		case R.id.tong_vip:
			showDialog(TONGVIP);
			break;
		case R.id.yin_vip:
			showDialog(YINVIP);
			break;
		case R.id.jin_vip:
			showDialog(JINGVIP);
			break;
		}
	}

	/**
	 * grade is final so the dialog listener can capture it; nothing is sent until the confirm
	 * button is tapped.
	 */
	private void showDialog(final String grade) {
		DialogHelper.showTipsWithOnClickCallBack(this, "", "确认要升级?", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						upgarde(grade);
					}
				});
	}

	private void upgarde(final String grade) {
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "upgradevip");
		params.put("grade", grade);
		// The persistent cookie store makes the order request carry cookies kept from earlier
		// responses.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://app.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(UpgradeVIPActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				mProgressDialog.cancel();
				String result = new String(arg2);
				LogUtil.e("test", "升级VIP" + result);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// On ret "0", data must contain all six payment keys. A missing one throws
					// JSONException before PayActivity starts, and nothing is shown. Any other ret
					// shows the server's msg as a toast.
					if (ret.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						String out_trade_no = data.getString("out_trade_no");
						String total_fee = data.getString("total_fee");
						String subject = data.getString("subject");
						String body = data.getString("body");
						String notify_url = data.getString("notify_url");
						String it_b_pay = data.getString("it_b_pay");
						Intent intent = new Intent();
						intent.putExtra("from", "2");
						intent.putExtra("out_trade_no", out_trade_no);
						intent.putExtra("total_fee", total_fee);
						intent.putExtra("subject", subject);
						intent.putExtra("body", body);
						intent.putExtra("notify_url", notify_url);
						intent.putExtra("it_b_pay", it_b_pay);
						// These static fields mirror the out_trade_no and from extras; "2" matches
						// the from extra set above.
						Url.order_sn = out_trade_no;
						Url.From_FunctionorVIP = "2";
						// For example, grade "20" equals YINVIP and stores that grade's name. A
						// grade outside the three constants leaves Vip_Name unchanged.
						if (grade.equals(TONGVIP)) {
							Url.Vip_Name = "铜牌";
						} else if (grade.equals(YINVIP)) {
							Url.Vip_Name = "银牌";
						} else if (grade.equals(JINGVIP)) {
							Url.Vip_Name = "金牌";
						}
						intent.setClass(UpgradeVIPActivity.this,
								PayActivity.class);
						// This activity is not finished, so returning from PayActivity comes back
						// to the grade choice.
						startActivity(intent);
						UpgradeVIPActivity.this.overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					} else {
						ToastUtil.show(UpgradeVIPActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				mProgressDialog.cancel();
				ToastUtil
						.show(UpgradeVIPActivity.this, R.string.network_error);
			}
		});
	}
}
