/*
 * Shows the user's collected events in a paging list. TotiPotentListView drives the loading: each
 * onResume calls initData, and the list calls back doInBackGround with a page number. getData then
 * makes a blocking HTTP POST and turns the JSON into EventlistItem objects, and callBackListData
 * hands them to the adapter. The field message is shared state. getData writes it from the
 * server's msg or from the network error text, and the handler reads it to fill the empty-state
 * panel. getData also keeps the collected-event count in Constants.userinfo up to date.
 */
package com.eltetor.ui.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.adapter.CollectListAdapter;
import com.eltetor.bean.EventlistItem;
import com.eltetor.bean.Image_listItem;
import com.eltetor.tool.Constants;
import com.eltetor.widget.LoadMoreListView;
import com.eltetor.widget.TotiPotentListView;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed because the Handler below is an anonymous inner class of the
 * activity.
 */
@SuppressLint("HandlerLeak") 
public class CollectActivity extends Activity implements TotiPotentListView.ICommViewListener,View.OnClickListener {
	
	LoadMoreListView loadMoreListView = null;
	CollectListAdapter adapter = null;
	private TotiPotentListView loadDataView;
	private ImageButton collect_back;
	private LinearLayout mLinearLayout;
	private TextView collect_nomessage;
	/**
	 * Written by getData and read by the handler's what 0 case, so the empty-state panel shows the
	 * last server or network message.
	 */
	private String message;
	//进行UI的更改
	Handler handler = new Handler() {
		// Overrides dispatchMessage rather than handleMessage. Case 0 hides the list and shows the
		// empty-state panel, and super is still called afterwards.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				mLinearLayout.setVisibility(View.VISIBLE);
				loadDataView.setVisibility(View.GONE);
				collect_nomessage.setText(message); //没有收藏数据设置的提示文字
				break;
			}
			}
			super.dispatchMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		loadDataView = (TotiPotentListView) findViewById(R.id.collect_list); //动态的ListView，包含ListView和布局
		collect_back = (ImageButton) findViewById(R.id.collect_back);
		mLinearLayout = (LinearLayout) findViewById(R.id.nomessage);
		collect_nomessage = (TextView) findViewById(R.id.collect_nomessage);
		collect_back.setOnClickListener(this);
		loadDataView.setCommViewListener(this);
		loadMoreListView = loadDataView.getLoadMoreListView();//获取Listview
		// The list view's driver mode is set before the adapter is attached.
		loadDataView.setListViewDriver(0);
		adapter = new CollectListAdapter(this);//获取适配器
		// The adapter is created and attached once; every later page arrives through setList.
		loadMoreListView.setAdapter(adapter);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 * 在每次Acticity显示前，加载动态LIstView
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Loading starts on every onResume, so the list reloads each time the screen becomes
		// visible again.
		loadDataView.initData();
	}
	
	/**
	 * 回掉
	 */
	@Override
	public List<Object> doInBackGround(int currentPage) {
		// The page number is passed straight to getData, which builds the request and parses the
		// reply.
		return getData(currentPage);
	}
	/**
	 * 回掉
	 */
	@Override
	public void callBackListData(List<Object> list) {
		adapter.setList(list, true);
		// An empty delivered list posts what 0, and the handler then swaps the list for the
		// empty-state panel.
		if (list.size() == 0) {
			handler.sendEmptyMessage(0); //当无数据时，设置无数据
		}
	}

	@Override
	public void onHeadRefresh() {
		// A head refresh clears the adapter, so the reloaded pages do not stack on top of the old
		// ones.
		adapter.clear();
	}
	
	//获取收藏数据
	private List<Object> getData(int currentPage) {
		// The list is always returned, even when empty, because every failure below is caught and
		// only leaves it unfilled.
		ArrayList<Object> eventlist = new ArrayList<Object>();
		//Cookie持久化通讯
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);  
		//网络请求client
		DefaultHttpClient client = new DefaultHttpClient();  
		// The persistent cookie store carries the saved session cookies into this plain Apache
		// client as well.
		client.setCookieStore(cookieStore);
		//httppost提交
		HttpPost httpPost = new HttpPost("https://api.example/iapi.php");  
		HttpResponse response = null;
		//名字值关联
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			//设置传递的数据
			param.add(new BasicNameValuePair("mod", "topic")); 
			param.add(new BasicNameValuePair("code", "myeventlist")); 
			param.add(new BasicNameValuePair("type", "store")); 
			// The page number is sent as a decimal string, for example 3 becomes "3".
			param.add(new BasicNameValuePair("page", currentPage + ""));
			// The form body is encoded as UTF-8 so that non-ASCII values reach the server intact.
			httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			response = client.execute(httpPost);  //执行请求
		} catch (Exception e) {
			e.printStackTrace();
			// If the request throws, response stays null, so parsing is skipped and the empty
			// state shows the network error text.
			message = getString(R.string.network_error);
		}
		//判断是否请求成功
		if (response != null && response.getStatusLine().getStatusCode() == 200) {  
			//获取返回所数据
			HttpEntity entity = response.getEntity();  
			// Only a response with status 200 reaches the parsing below; any other status returns
			// the empty list.
			try {
				//转化为字符串
				String result = EntityUtils.toString(entity, "UTF-8");
				try {
					//解析JSON
					JSONObject json = new JSONObject(result);
					String ret = json.getString("ret");
					// The server's msg is stored even on success, so it is ready if this page
					// turns out to be empty.
					message = json.getString("msg");
					if (ret.equals("0")) {
						JSONArray data = json.getJSONArray("data");
						//收藏个数: 一页 20 个, 不满一页时才知道总数
						if (data.length() < 20) {
							// Pages hold 20 items, so only a short page reveals the total. For
							// example, page 3 with 7 items gives (3-1)*20+7 = 47, and page 1 with
							// 0 items gives 0. A full page leaves the count unchanged.
							Constants.userinfo.setCollect_event_count((currentPage - 1) * 20 + data.length() + "");
						}
						for (int i = 0; i < data.length(); i++) {
							// Every key below is read with getString or getJSONArray, so one
							// missing key throws JSONException. That ends the page, but the items
							// already added stay in eventlist.
							JSONObject oj = data.getJSONObject(i);
							//获取活动数据
							String eid = oj.getString("eid");
							String title  = oj.getString("title");
							String content  = oj.getString("content");
							String start_time_tamp  = oj.getString("start_time_tamp");
							String start_time  = oj.getString("start_time");
							String start_week  = oj.getString("start_week");
							String end_time_tamp  = oj.getString("end_time_tamp");
							String end_time  = oj.getString("end_time");
							String end_week  = oj.getString("end_week");
							String image  = oj.getString("image");
							String address  = oj.getString("address");
							String money  = oj.getString("money");
							String money_rmb  = oj.getString("money_rmb");
							String call_num  = oj.getString("call_num");
							String event_money  = oj.getString("event_money");
							String event_is_pay  = oj.getString("event_is_pay");
							String event_order_sn  = oj.getString("event_order_sn");
							String create_user_name  = oj.getString("create_user_name");
							String create_uid  = oj.getString("create_uid");
							String create_user_face  = oj.getString("create_user_face");
							String create_user_is_vip  = oj.getString("create_user_is_vip");
							String create_user_is_idcard  = oj.getString("create_user_is_idcard");
							String create_user_is_organization  = oj.getString("create_user_is_organization");
							String app_num  = oj.getString("app_num");
							String play_num  = oj.getString("play_num");
							String topic_count  = oj.getString("topic_count");
							String is_add  = oj.getString("is_add");
							String is_pass  = oj.getString("is_pass");
							String is_collect  = oj.getString("is_collect");
							String is_hot  = oj.getString("is_hot");
							String is_now  = oj.getString("is_now");
							String event_type  = oj.getString("event_type");
							String event_status  = oj.getString("event_status");
							String post_time  = oj.getString("post_time");
							String event_show_status  = oj.getString("event_show_status");
							
							// Only image_original is read from each image entry; the other three
							// Image_listItem arguments are passed as empty strings.
							JSONArray image_list = oj.getJSONArray("image_list");
							//每个活动单独的图片列表
							ArrayList<Image_listItem> imagelistitem = new ArrayList<Image_listItem>();
									
							for (int i1 = 0; i1 < image_list.length(); i1++) {
								JSONObject oj1 = image_list.getJSONObject(i1);
								String image_original = oj1.getString("image_original");
								imagelistitem.add(new Image_listItem("", image_original, "", ""));
							}
									
							
							// The arguments must follow the EventlistItem constructor order:
							// post_time and event_show_status come after the image list, unlike
							// the order they were read in.
							eventlist.add(
									new EventlistItem(
											eid, 
											title, 
											content, 
											start_time_tamp, 
											start_time, 
											start_week, 
											end_time_tamp, 
											end_time, 
											end_week,
											image, 
											address, 
											money, 
											money_rmb, 
											call_num, 
											event_money, 
											event_is_pay, 
											event_order_sn, 
											create_user_name, 
											create_uid, 
											create_user_face, 
											create_user_is_vip, 
											create_user_is_idcard, 
											create_user_is_organization, 
											app_num, 
											play_num, 
											topic_count, 
											is_add, 
											is_pass, 
											is_collect, 
											is_hot, 
											is_now, 
											event_type, 
											event_status, 
											imagelistitem,
											post_time,
											event_show_status));
						}	
					}else {
						//收藏个数
						Constants.userinfo.setCollect_event_count("0");
						}
				} catch (JSONException e) {
					// A parse failure is only printed, and the partly filled list is still
					// returned below.
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This runs on every path, since all exceptions above are caught, so the client's
		// connections are always released.
		client.getConnectionManager().shutdown();
		//返回数据
		return eventlist;	
	}
	//设置按钮监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_back:
			intent();
			break;
		}
	}
	//手机直接返回键销毁Activity并返回MainActivity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			intent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//销毁Activity
	private void intent(){
		// Only finishes, unlike the balance screen, which starts MainActivity first.
		finish();
		System.gc();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
