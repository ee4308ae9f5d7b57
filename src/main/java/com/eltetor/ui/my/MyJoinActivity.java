/*
 * Lists the events the user takes part in. One asynchronous POST on creation fetches them and
 * builds MyEventList entries from each item. The entries are shown through MyJoinAdapter, or an
 * empty panel with the server's message appears when there are none. Tapping a row opens
 * FunctionDetailActivity with that event's eid and create_uid. The list myevenlists is filled by
 * the callback and read by the tap handler.
 */
package com.eltetor.ui.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.adapter.MyJoinAdapter;
import com.eltetor.bean.MyEventList;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我参加的页面
 */
public class MyJoinActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ListView myjoinlist;
	private ImageButton myjoin_bacak;
	private LinearLayout no_information;
	private TextView message;
	AsyncHttpClient client = new AsyncHttpClient();
	private ProgressDialog mProgressDialog;
	/**
	 * Rows are looked up by position in this list, which lines up with the adapter because the
	 * adapter is built from this same list.
	 */
	ArrayList<MyEventList> myevenlists = new ArrayList<MyEventList>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myjoin);
		initView();
		// The list is fetched only here, so it is not refreshed when the user returns from the
		// detail screen.
		getMyJoinDo();//从网络获取所参加的活动
	}
	//初始化布局View
	private void initView(){
		myjoin_bacak = (ImageButton) findViewById(R.id.myjoin_back);
		myjoinlist = (ListView) findViewById(R.id.myjoin_list);
		no_information = (LinearLayout) findViewById(R.id.no_information);
		message = (TextView) findViewById(R.id.msg);
		myjoin_bacak.setOnClickListener(this);
		myjoinlist.setOnItemClickListener(this);
	}
	//设置各个按钮的监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myjoin_back:
			// This screen does not override the hardware back key, so only this button runs the
			// finish and gc step.
			finish();
			System.gc();
			break;

		default:
			break;
		}
	}
	//从网络获取我参加的活动
	private void getMyJoinDo(){
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "myeventlist");
		// Same endpoint, mod and code as the collect screen's request, but "part" selects events
		// the user joins, and no page parameter is sent.
		params.put("type", "part");
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				
				super.onStart();
				mProgressDialog = DialogHelper.showProgressDialog(MyJoinActivity.this);
				mProgressDialog.show();
				
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				mProgressDialog.cancel();
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					String msg = json.getString("msg");
					// When ret is not "0", no items are added, so the code below shows the empty
					// panel with the server's msg.
					if (ret.equals("0")) {
						JSONArray data = json.getJSONArray("data");
						
						for (int i = 0; i < data.length(); i++) {
							
							MyEventList evenlist = new MyEventList();
							JSONObject oj = data.getJSONObject(i);
							
							String title = oj.getString("title");
							String start_time = oj.getString("start_time");
							String address = oj.getString("address");
							String content = oj.getString("content");
							String is_pass = oj.getString("is_pass");
							String eid = oj.getString("eid");
							String create_uid = oj.getString("create_uid");
							
							
							evenlist.setTitle(title);
							evenlist.setStart_time(start_time);
							evenlist.setAddress(address);
							evenlist.setContent(content);
							evenlist.setIs_pass(is_pass);
							evenlist.setEid(eid);
							evenlist.setCreate_uid(create_uid);
							
							myevenlists.add(evenlist);
							
						}
						
					}
					
					// The adapter is set whatever the ret value, so a failed ret gives an empty
					// list handled just below.
					MyJoinAdapter myjoinadapter = new MyJoinAdapter(MyJoinActivity.this, myevenlists);
					myjoinlist.setAdapter(myjoinadapter);
					// With no entries, the list is hidden and the panel shows the server's msg in
					// its place.
					if (myevenlists.size() == 0) {
						message.setText(msg);
						myjoinlist.setVisibility(View.GONE);
						no_information.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					// On a parse error no adapter is set and the empty panel stays hidden.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				mProgressDialog.cancel();
				ToastUtil.show(MyJoinActivity.this, R.string.network_error);
			}
		});
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//点击后进入指定的活动
		Intent intent = new Intent();
		// The eid and create_uid of the tapped row are passed as extras for the detail screen to
		// read.
		intent.putExtra("eid", myevenlists.get(position).getEid());
		intent.putExtra("create_uid", myevenlists.get(position).getCreate_uid());
		intent.setClass(this, FunctionDetailActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
