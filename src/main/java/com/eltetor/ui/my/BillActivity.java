/*
 * Loads the signed-in user's account records from the server when the screen opens and shows them
 * in a list. onCreate binds the views and then calls getBillData. getBillData posts the
 * "getuseraccountlist" request and shows a progress dialog until the reply arrives. On a "0"
 * reply, each element of the data array becomes a UseracCount and the filled list is handed to a
 * BillAdapter. Any other reply shows the server's message as a toast. The back button closes the
 * screen.
 */
package com.eltetor.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.eltetor.R;
import com.eltetor.adapter.BillAdapter;
import com.eltetor.bean.UseracCount;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends Activity implements View.OnClickListener{
	private ImageButton bill_back;
	private ListView bill_list;
	private BillAdapter billadapter;
	private ArrayList<UseracCount> useraccounts;
	private Dialog mProgressDialog;
	/**
	 * One client serves this activity's request, and its cookie store is set just before posting.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bill);
		
		bill_back = (ImageButton)findViewById(R.id.bill_back);
		bill_list = (ListView)findViewById(R.id.bill_list);
		
		bill_back.setOnClickListener(this);
		// Called after the views are bound, because the success handler uses bill_list.
		getBillData();
	}
	private void getBillData(){
		// A new list is built on each call, so rows from an earlier call are not carried over.
		useraccounts = new ArrayList<UseracCount>();
		RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "getuseraccountlist");
		
		// A PersistentCookieStore keeps cookies across app runs, so the request carries the saved
		// session.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created here and cancelled in both onSuccess and onFailure.
				mProgressDialog = DialogHelper.showProgressDialog(BillActivity.this);
				mProgressDialog.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				// The bytes are decoded with the platform default charset.
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					// If "ret" or "msg" is missing, getString throws and the catch below only logs
					// it, so the list stays empty and no message is shown.
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					
					if(ret.equals("0")) {
						JSONArray data = json.getJSONArray("data");
						
						for(int i=0; i<data.length(); i++) {
							JSONObject oj = data.getJSONObject(i);
							// Every field is read with getString, so one missing key in any row
							// stops the loop and no adapter is set.
							String id = oj.getString("id");
							String amount = oj.getString("amount");
							String add_time = oj.getString("add_time");
							String account_type = oj.getString("account_type");
							String account_name = oj.getString("account_name");
							String is_paid = oj.getString("is_paid");
							UseracCount useraccount = new UseracCount();
							useraccount.setId(id);
							useraccount.setAmount(amount);
							useraccount.setAdd_time(add_time);
							useraccount.setAccount_type(account_type);
							useraccount.setAccount_name(account_name);
							useraccount.setIs_paid(is_paid);
							useraccounts.add(useraccount);
						}
						// The adapter is built once, after all rows are parsed.
						billadapter = new BillAdapter(BillActivity.this, useraccounts);
						bill_list.setAdapter(billadapter);
					} else {
						ToastUtil.show(BillActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mProgressDialog.cancel();
				ToastUtil.show(BillActivity.this, R.string.network_error);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bill_back:
			finish();
			System.gc();
			break;
		default:
			break;
		}
	}
	
}
