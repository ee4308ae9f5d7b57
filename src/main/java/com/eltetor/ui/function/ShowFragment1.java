/*
 * Shows the same filtered event list inside a PullToRefreshLayout, with paging driven by pull
 * gestures instead of a list-view callback. onActivityCreated wires the layout, list and adapter,
 * then starts an automatic refresh. MyListener calls getData with a page number and a flag: "0"
 * for a refresh from page 1, "1" for loading the next page. getData posts asynchronously; its
 * callbacks parse the reply into EventlistItem objects, fill the adapter, advance page only on a
 * successful load-more, finish the pull animation, and use the handler to toggle between the list
 * and the empty view. page and message are the state shared between these callbacks.
 */
package com.eltetor.ui.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.adapter.ShowListAdapter;
import com.eltetor.bean.EventlistItem;
import com.eltetor.bean.Image_listItem;
import com.eltetor.config.Url;
import com.eltetor.pullableview.PullToRefreshLayout;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ShowFragment1 extends Fragment implements View.OnClickListener {
	/** 显示列表 **/
	private ListView listView;
	private PullToRefreshLayout ptrl;
	private View view = null;
	private LinearLayout noshow;
	String event_cost;
	String is_organization;
	String order_type;
	String type;
	String name;
	// Holds the server's msg text, or a network-error text set in onFailure, which the handler
	// shows in show_nomessage when it displays the empty view.
	private String message;
	private TextView show_nomessage;
    protected ArrayList<Object> alObjects = new  ArrayList<Object>();
	AsyncHttpClient client = new AsyncHttpClient();
	// Number of the last page loaded successfully. Refresh resets it to 1, and it grows by one
	// only when a load-more reply has ret "0".
	private int page=1;
	ShowListAdapter adapter = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		name = arguments != null ? arguments.getString("name") : "";
		type = arguments != null ? arguments.getString("type") : "";
		event_cost = arguments != null ? arguments.getString("event_cost") : "";
		order_type = arguments != null ? arguments.getString("order_type") : "";
		is_organization = arguments != null ? arguments.getString("is_organization") : "";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.show1, null);
		return view;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looks up children in the view returned by onCreateView, which runs before this method.
		ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		listView = (ListView) view.findViewById(R.id.content_view);
		noshow = (LinearLayout) view.findViewById(R.id.noshow);
		show_nomessage=(TextView) view.findViewById(R.id.show_nomessage);
		adapter = new ShowListAdapter(getActivity());
		listView.setAdapter(adapter);
		// Triggered only after the listener and adapter are set, so the first load has somewhere
		// to put its results.
		ptrl.autoRefresh();
		
	}

	@Override
	public void onClick(View v) {
	}

	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新
			page=1;
			adapter.clear();
			getData(1, pullToRefreshLayout, "0");
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			LogUtil.e("test","-------------"+page);
				// Asks for the page after the last loaded one without changing page yet. Example:
				// page 1 requests page 2, and a successful reply sets page to 2; a failed or
				// non-zero reply leaves page at 1, so the next pull asks for page 2 again.
				getData(page+1,pullToRefreshLayout, "1");
				
		}

	}

	// what 0 shows the empty view with message, what 1 shows the list, and what 3 shows a no-data
	// toast; other codes do nothing.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				noshow.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				show_nomessage.setText(message);
				break;
			case 1:
				noshow.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				break;
			case 3:
				ToastUtil.show(getActivity(), "没有数据~");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 活动列表
	 */
	private List<Object> getData(int CurrentPage,
			final PullToRefreshLayout pullToRefreshLayout, final String flag) {
		// The returned list is filled only later, inside onSuccess; results reach the screen
		// through adapter.setList, not through this return value.
		final ArrayList<Object> eventlist = new ArrayList<Object>();
		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "geteventlist");
		params.put("type", type);
		params.put("event_cost", event_cost);
		params.put("order_type", order_type);
		params.put("is_organization", is_organization);
		params.put("page", "" + CurrentPage);
		client.setCookieStore(Url.cookieStore);
		client.post("https://events.example/iapi.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// The response bytes are decoded with the platform default charset.
						String result = new String(response);
						try {
							JSONObject json = new JSONObject(result);
							String ret = json.getString("ret");
							LogUtil.e("test","活动列表"+result);
							// message is stored before ret is checked, so a failure reply's msg is
							// available when what 0 shows the empty view.
							message = json.getString("msg");
							if (ret.equals("0")) {
								JSONArray data = json.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									ArrayList<Image_listItem> imagelistitem = new ArrayList<Image_listItem>();
									JSONObject oj = data.getJSONObject(i);
									String eid = oj.getString("eid");
									String title = oj.getString("title");
									String content = oj.getString("content");
									String start_time_tamp = oj.getString("start_time_tamp");
									String start_time = oj.getString("start_time");
									String start_week = oj.getString("start_week");
									String end_time_tamp = oj.getString("end_time_tamp");
									String end_time = oj.getString("end_time");
									String end_week = oj.getString("end_week");
									String image = oj.getString("image");
									String address = oj.getString("address");
									String money = oj.getString("money");
									String money_rmb = oj.getString("money_rmb");
									String call_num = oj.getString("call_num");
									String event_money = oj.getString("event_money");
									String event_is_pay = oj.getString("event_is_pay");
									String event_order_sn = oj.getString("event_order_sn");
									String create_user_name = oj.getString("create_user_name");
									String create_uid = oj.getString("create_uid");
									String create_user_face = oj.getString("create_user_face");
									String create_user_is_vip = oj.getString("create_user_is_vip");
									String create_user_is_idcard = oj.getString("create_user_is_idcard");
									String create_user_is_organization = oj.getString("create_user_is_organization");
									String app_num = oj.getString("app_num");
									String play_num = oj.getString("play_num");
									String topic_count = oj.getString("topic_count");
									String is_add = oj.getString("is_add");
									String is_pass = oj.getString("is_pass");
									String is_collect = oj.getString("is_collect");
									String is_hot = oj.getString("is_hot");
									String is_now = oj.getString("is_now");
									String event_type = oj.getString("event_type");
									String event_status = oj.getString("event_status");
									String post_time = oj.getString("post_time");
									String event_show_status = oj.getString("event_show_status");
									JSONArray image_list = oj.getJSONArray("image_list");

									if (image_list.length() != 0) {
										for (int j = 0; j < image_list.length(); j++) {
											String image_original = image_list.getJSONObject(j).getString("image_original");
											String image_width = image_list.getJSONObject(j).getString("image_width");
											String image_height = image_list.getJSONObject(j).getString("image_height");
											imagelistitem.add(new Image_listItem("",image_original,image_width,image_height));
										}
									}

									eventlist.add(new EventlistItem(eid, title,
											content, start_time_tamp,
											start_time, start_week,
											end_time_tamp, end_time, end_week,
											image, address, money, money_rmb,
											call_num, event_money,
											event_is_pay, event_order_sn,
											create_user_name, create_uid,
											create_user_face,
											create_user_is_vip,
											create_user_is_idcard,
											create_user_is_organization,
											app_num, play_num, topic_count,
											is_add, is_pass, is_collect,
											is_hot, is_now, event_type,
											event_status, imagelistitem,
											post_time, event_show_status));

								}
								// flag "0" ends the refresh animation. Any other flag counts as a
								// load-more, so page advances before the load-more animation ends.
								if (flag.equals("0")) {
									pullToRefreshLayout
											.refreshFinish(0);
								} else {
									page+=1;
									pullToRefreshLayout
											.loadmoreFinish(0);
								}
								handler.sendEmptyMessage(1);
								// Only the items from this reply are passed to the adapter;
								// refresh has already cleared it beforehand.
								adapter.setList(eventlist);
								
							} else {
								// With a non-zero ret, a refresh shows the empty view with the
								// server text, while a load-more only shows the no-data toast and
								// keeps the list visible.
								if (flag.equals("0")) {
									handler.sendEmptyMessage(0);
									pullToRefreshLayout.refreshFinish(0);
								} else {
									handler.sendEmptyMessage(3);
									pullToRefreshLayout.loadmoreFinish(0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The flag is not checked here, so a parse failure ends both the
							// refresh and the load-more states with 1.
							pullToRefreshLayout.refreshFinish(1);
							pullToRefreshLayout.loadmoreFinish(1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure always shows the error toast and ends both pull states
						// with 0. Only a refresh (flag "0") also switches to the empty view with
						// this message.
						message = "网络连接异常,请稍后再试";
						ToastUtil.show(getActivity(), R.string.network_error);
						if (flag.equals("0"))
							handler.sendEmptyMessage(0);
						pullToRefreshLayout
								.refreshFinish(0);
						pullToRefreshLayout
								.loadmoreFinish(0);
					}

				});
		return eventlist;
	}

}
