/*
 * Shows a screen with a back button and an apply button that asks the server for an organization
 * verification address. Tapping apply posts mod=user and code=organizationurl with the persistent
 * cookies attached, and shows a progress dialog while the request runs. When the reply has ret
 * "0", it opens WebAgencyApprovaActivity with the returned address. Any other ret shows the
 * server's msg as a toast, and a failed request shows a network-error toast. The response
 * callbacks share mProgressDialog, which onStart creates and the success and failure paths cancel.
 */
package com.eltetor.ui.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.eltetor.R;
import com.eltetor.base.BaseActivity;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AgencyApprovaActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton agencyapprova_back;
	private Button apply_now;
	/**
	 * One client serves every apply tap, and its cookie store is replaced on each call.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.agencyapprova);
		agencyapprova_back = (ImageButton) this.findViewById(R.id.agencyapprova_back);
		apply_now = (Button) this.findViewById(R.id.apply_now);
		agencyapprova_back.setOnClickListener(this);
		apply_now.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agencyapprova_back:
			finish();
			System.gc();
			break;

		case R.id.apply_now:
			apply();
			break;
		}
	}

	private void apply(){
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "organizationurl");
		// Loading cookies saved by earlier requests lets this request carry the existing session.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://server.example/iapi.php",params,new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created only here, so the cancel calls in onSuccess and onFailure
				// depend on onStart having run before them.
				mProgressDialog = DialogHelper.showProgressDialog(AgencyApprovaActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mProgressDialog.cancel();
				// The body is decoded with the platform default charset.
				String json = new String(responseBody);
				LogUtil.e("test", "机构认证="+json);
				JSONObject jsonobject = null;
				try {
					jsonobject = new JSONObject(json);
					String ret = jsonobject.getString("ret");
					String msg = jsonobject.getString("msg");
					// ret is compared as a string, and any value other than "0" shows msg instead
					// of opening the web page.
					if (ret.equals("0")) {
						String data = jsonobject.getJSONObject("data").getString("validate_organization_url");
						Intent intent = new Intent();
						intent.putExtra("validate_organization_url", data);
						intent.setClass(AgencyApprovaActivity.this, WebAgencyApprovaActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}else {
						ToastUtil.show(AgencyApprovaActivity.this, msg);
					}
				} catch (JSONException e) {
					// If the JSON is malformed or a key is missing, the dialog is already closed
					// and the user gets no message; only the stack trace is printed.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(AgencyApprovaActivity.this, R.string.network_error);
			}
		});
	}
}
