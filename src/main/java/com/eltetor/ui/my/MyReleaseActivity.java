/*
 * Loads the current user's own posted events (type mypost) from the topic API and shows them in a
 * list, or shows a message panel when none come back. onCreate builds the views, reads an optional
 * flag from the launching intent, then starts one POST. That POST's callbacks show a progress
 * dialog, turn the JSON data array into MyReleaseItem objects and hand them to MyReleaseAdapter.
 * Both the on-screen back button and the hardware back key go through intent(), which uses the
 * flag to decide between reopening MainActivity and simply closing.
 */
package com.eltetor.ui.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.adapter.MyReleaseAdapter;
import com.eltetor.bean.MyReleaseItem;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseActivity extends Activity implements View.OnClickListener {

	private ListView myrelease_list;
	private ImageButton myrelease_back;
	AsyncHttpClient client = new AsyncHttpClient();
	private ProgressDialog mProgressDialog;

	private ArrayList<MyReleaseItem> myreleases;
	private LinearLayout mLinearLayout;
	private TextView message;

	private String flag = "";// 0:跳转到主界面 其他:直接关闭

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrelease);
		initView();
		// Without extras, getExtras() returns null and the exception is swallowed, so flag stays
		// an empty string. With extras but no "flag" key, getString gives null. In both cases
		// intent() takes the plain-close branch.
		try {
			flag = getIntent().getExtras().getString("flag");
		} catch (Exception e) {

		}
		getRelease();
	}

	private void initView() {
		myrelease_list = (ListView) findViewById(R.id.myrelease_list);
		myrelease_back = (ImageButton) findViewById(R.id.myrelease_back);
		mLinearLayout = (LinearLayout) findViewById(R.id.no_information);
		message = (TextView) findViewById(R.id.msg);
		myrelease_back.setOnClickListener(this);
	}

	private void getRelease() {
		// The list is recreated for each request, so items from an earlier call are never carried
		// over.
		myreleases = new ArrayList<MyReleaseItem>();
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "myeventlist");
		// 我发布的
		params.put("type", "mypost");
		// Attaches a cookie store that persists across app runs, so the POST sends cookies kept
		// from earlier responses.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://app.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper
						.showProgressDialog(MyReleaseActivity.this);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The dialog created in onStart is closed before parsing, so it is dismissed even
				// when the reply is not valid JSON.
				mProgressDialog.cancel();
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// Only ret "0" fills the list; any other code leaves it empty, and the size
					// check below then shows msg in the message panel. For example, ret "0" with
					// two data entries shows two rows, while ret "1" shows the server's msg
					// instead.
					if (ret.equals("0")) {
						JSONArray data = json.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							MyReleaseItem releaseItem = new MyReleaseItem();
							// Every field is read with getString, so an entry missing any of these
							// keys throws JSONException. That skips the rest of the loop and the
							// adapter setup.
							JSONObject oj = data.getJSONObject(i);
							String event_status = oj.getString("event_status");
							String title = oj.getString("title");
							String start_time = oj.getString("start_time");
							String address = oj.getString("address");
							String content = oj.getString("content");
							String app_num = oj.getString("app_num");
							String eid = oj.getString("eid");
							String create_uid = oj.getString("create_uid");
							String event_check_status = oj
									.getString("event_check_status");
							String event_show_status = oj
									.getString("event_show_status");
							releaseItem.setTitle(title);
							releaseItem.setEvent_status(event_status);
							releaseItem.setTime(start_time);
							releaseItem.setAddress(address);
							releaseItem.setContent(content);
							releaseItem.setApp_num(app_num);
							releaseItem.setEid(eid);
							releaseItem.setCreate_uid(create_uid);
							releaseItem.setEvent_check_status(event_check_status);
							releaseItem.setEvent_show_status(event_show_status);
							myreleases.add(releaseItem);
						}
					}

					LogUtil.e("test", "我发布的" + myreleases.toString());
					MyReleaseAdapter adapter = new MyReleaseAdapter(
							MyReleaseActivity.this, myreleases);
					myrelease_list.setAdapter(adapter);
					// This also covers ret "0" with an empty data array: the list is hidden and
					// the no_information panel shows the server's msg.
					if(myreleases.size()==0){
						message.setText(msg);
						myrelease_list.setVisibility(View.GONE);
						mLinearLayout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				mProgressDialog.cancel();
				ToastUtil.show(MyReleaseActivity.this, R.string.network_error);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myrelease_back:
			intent();
			break;
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true means the key was consumed.
		boolean handled = false;
		// Only the first back-key event (repeat count 0) runs intent(), so holding the key does
		// not trigger it repeatedly; repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			intent();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	//页面跳转
	private void intent(){
		// On "0" the flag is passed on to MainActivity, and this screen finishes with a slide
		// transition. A null or any other value just finishes.
		if ("0".equals(flag)) {
			Intent intent = new Intent();
			intent.putExtra("flag", "0");
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			System.gc();
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		} else {
			finish();
			System.gc();
		}
	}
}
