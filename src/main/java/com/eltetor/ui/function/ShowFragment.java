/*
 * Loads a filtered list of events page by page and shows it in a TotiPotentListView, switching to
 * an empty view when nothing has come back. onCreate reads the filter strings from the arguments,
 * onCreateView inflates the layout, and onActivityCreated wires the list, adapter and listener in
 * that order. The list view asks for a page through doInBackGround, which calls getData; getData
 * blocks on a form POST, parses the JSON reply into EventlistItem objects, and returns them. The
 * list view then hands them back through callBackListData. The handler carries the empty-state and
 * timeout notices back to the UI.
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

import com.eltetor.R;
import com.eltetor.adapter.ShowListAdapter;
import com.eltetor.bean.EventlistItem;
import com.eltetor.bean.Image_listItem;
import com.eltetor.config.Url;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.widget.LoadMoreListView;
import com.eltetor.widget.TotiPotentListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class ShowFragment extends Fragment implements TotiPotentListView.ICommViewListener {
	// Set only in onCreateView and read by onActivityCreated and onDestroyView, so onCreateView
	// must have run before either of them.
	private View view = null;

	String defaultTitle = "";
	LoadMoreListView loadMoreListView = null;
	ShowListAdapter adapter = null;
    // Collects every page passed to callBackListData and serves only the emptiness test there;
    // onHeadRefresh clears the adapter but not this list.
    protected ArrayList<Object> alObjects = new  ArrayList<Object>();
	private LinearLayout noshow;
	// The filter values event_cost, is_organization and order_type, together with type, are set
	// once in onCreate and sent unchanged as form fields with every page request.
	String event_cost;
	String is_organization;
	String order_type;
	/** 显示列表 **/
	private TotiPotentListView loadDataView;
	String type;
	String name;
	AsyncHttpClient client = new AsyncHttpClient();

	// dispatchMessage is overridden rather than handleMessage, so the switch runs before the
	// normal dispatch. what 0 hides the list and shows the empty view; what 1 shows a
	// connection-timeout toast; other codes are ignored. getData posts here so that the view
	// changes run on the thread that created the handler.
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadDataView.setVisibility(View.GONE);
				noshow.setVisibility(View.VISIBLE);
				break;
			case 1:
				ToastUtil.show(getActivity(), "连接超时");
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When no arguments bundle exists, each filter becomes "". When a bundle exists but lacks
		// a key, Bundle.getString yields null for that field instead.
		Bundle arguments = getArguments();
		name = arguments != null ? arguments.getString("name") : "";
		type = arguments != null ? arguments.getString("type") : "";
		event_cost = arguments != null ? arguments.getString("event_cost")
				: "";
		order_type = arguments != null ? arguments.getString("order_type")
				: "";
		is_organization = arguments != null ? arguments
				.getString("is_organization") : "";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Child views are looked up in the view inflated by onCreateView, which the fragment
		// lifecycle runs before this method.
		loadDataView = (TotiPotentListView) view.findViewById(R.id.show_list);
		noshow = (LinearLayout) view.findViewById(R.id.noshow);
		// The listener is registered and the adapter attached before initData, so any page the
		// list view delivers through callBackListData already has an adapter to fill.
		loadDataView.setCommViewListener(this);
		loadMoreListView = loadDataView.getLoadMoreListView();
		loadDataView.setListViewDriver(0);
		adapter = new ShowListAdapter(getActivity());
		loadMoreListView.setAdapter(adapter);
		loadDataView.initData();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout is not attached here; the fragment machinery
		// adds the returned view to its container.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.show, null);
		return view;
	}

	@Override
	public void onDestroyView() {
		((ViewGroup) view.getParent()).removeView(view);
		super.onDestroyView();
	}

	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		LogUtil.e("test", "doInBackGround----------------" + CurrentPage);
		return getData(CurrentPage);
	}

	@Override
	public void callBackListData(List<Object> list) {
		LogUtil.e("test", "callBackListData");
		LogUtil.e("test", "===" + list.size());
		adapter.setList(list);
		alObjects.addAll(list);
		LogUtil.e("test", "===alObjects" + alObjects.size());
		if(alObjects.size()==0){
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onHeadRefresh() {
		LogUtil.e("test", "onHeadRefresh");
		adapter.clear();
	}

	/**
	 * 活动列表
	 */
	private List<Object> getData1(int CurrentPage) {
		// The list is returned as soon as the request is queued. Entries are added to it only
		// later, inside onSuccess, when the asynchronous reply arrives.
		final ArrayList<Object> eventlist = new ArrayList<Object>();

		RequestParams params = new RequestParams();
		params.put("mod", "public");
		params.put("code", "geteventlist");
		params.put("type", type);
		params.put("event_cost", event_cost);
		params.put("order_type", order_type);
		params.put("is_organization", is_organization);
		params.put("page", "" + CurrentPage);
		// A PersistentCookieStore built on the activity is attached before each post, so cookies
		// from earlier replies go out with this request.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(myCookieStore);
		client.post("https://events.example/iapi.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// new String(byte[]) decodes with the platform default charset, not one
						// taken from the response headers.
						String result = new String(response);
						try {
							JSONObject json = new JSONObject(result);
							// Any missing key makes getString throw JSONException, which ends the
							// loop. Items already added for earlier entries stay in eventlist.
							String ret = json.getString("ret");
							String msg = json.getString("msg");
							// Only ret "0" is treated as success; any other value leaves the list
							// empty.
							if (ret.equals("0")) {
								JSONArray data = json.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									ArrayList<Image_listItem> imagelistitem = new ArrayList<Image_listItem>();
									JSONObject oj = data.getJSONObject(i);
									String eid = oj.getString("eid");
									String title = oj.getString("title");
									String content = oj.getString("content");
									String start_time_tamp = oj
											.getString("start_time_tamp");
									String start_time = oj
											.getString("start_time");
									String start_week = oj
											.getString("start_week");
									String end_time_tamp = oj
											.getString("end_time_tamp");
									String end_time = oj.getString("end_time");
									String end_week = oj.getString("end_week");
									String image = oj.getString("image");
									String address = oj.getString("address");
									String money = oj.getString("money");
									String money_rmb = oj
											.getString("money_rmb");
									String call_num = oj.getString("call_num");
									String event_money = oj
											.getString("event_money");
									String event_is_pay = oj
											.getString("event_is_pay");
									String event_order_sn = oj
											.getString("event_order_sn");
									String create_user_name = oj
											.getString("create_user_name");
									String create_uid = oj
											.getString("create_uid");
									String create_user_face = oj
											.getString("create_user_face");
									String create_user_is_vip = oj
											.getString("create_user_is_vip");
									String create_user_is_idcard = oj
											.getString("create_user_is_idcard");
									String create_user_is_organization = oj
											.getString("create_user_is_organization");
									String app_num = oj.getString("app_num");
									String play_num = oj.getString("play_num");
									String topic_count = oj
											.getString("topic_count");
									String is_add = oj.getString("is_add");
									String is_pass = oj.getString("is_pass");
									String is_collect = oj
											.getString("is_collect");
									String is_hot = oj.getString("is_hot");
									String is_now = oj.getString("is_now");
									String event_type = oj
											.getString("event_type");
									String event_status = oj
											.getString("event_status");
									String post_time = oj.getString("post_time");
									String event_show_status = oj
											.getString("event_show_status");
									JSONArray image_list = oj
											.getJSONArray("image_list");

									if (image_list.length() != 0) {
										for (int j = 0; j < image_list.length(); j++) {
											String image_original = image_list
													.getJSONObject(j)
													.getString("image_original");
											String image_width = image_list
													.getJSONObject(j).getString(
															"image_width");
											String image_height = image_list
													.getJSONObject(j)
													.getString("image_height");
											imagelistitem
													.add(new Image_listItem("",
															image_original,
															image_width,
															image_height));
										}
									}

									// Arguments are positional and must stay in the exact order of
									// the EventlistItem constructor; the image list sits between
									// event_status and post_time.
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
											is_add, is_pass, is_collect, is_hot,
											is_now, event_type, event_status,
											imagelistitem, post_time,
											event_show_status));

								}
								LogUtil.e("test", "eventlist="+ eventlist.toString());
								
						}} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});
		return eventlist;
	}

	/**
	 * 活动列表
	 */
	private List<Object> getData(int CurrentPage) {
		// Blocking variant used by doInBackGround: it builds a fresh client for each call, waits
		// for the reply, and returns the parsed events, or an empty list when anything fails.
		final ArrayList<Object> eventlist = new ArrayList<Object>();
        DefaultHttpClient client = new DefaultHttpClient();  
        // Shares the cookie store held in Url, so the session cookies used by other requests are
        // sent here too.
        client.setCookieStore(Url.cookieStore);
        // Connection and read timeouts are both 30000 ms; exceeding either one lands in the
        // timeout catches below, which post what 1.
        client.getParams().setParameter(  
                CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);  
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);  
        HttpPost httpPost = new HttpPost("https://events.example/iapi.php");  
        HttpResponse response = null;  
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
	            params.add(new BasicNameValuePair("mod", "public"));
	            params.add(new BasicNameValuePair("code", "geteventlist"));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("event_cost", event_cost));
				params.add(new BasicNameValuePair("order_type", order_type));
				params.add(new BasicNameValuePair("is_organization",
						is_organization));
				params.add(new BasicNameValuePair("page", CurrentPage + ""));
				// Form fields are URL-encoded as UTF-8, so non-ASCII filter values reach the
				// server intact.
				httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				response = client.execute(httpPost);
			
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			// The two timeout types are subclasses of IOException, so they must be caught before
			// it. Timeouts and other I/O errors post what 1, while encoding and protocol errors
			// are only logged. In every one of these cases response stays null, and the method
			// falls through to return an empty list.
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}catch (java.net.SocketTimeoutException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (IOException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}
		// A null response or any status other than 200 skips parsing, so the caller receives the
		// empty list.
		if (response!=null) {
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				try {
					// The body is read as a string, with UTF-8 used when the response declares no
					// charset.
					String result = EntityUtils.toString(entity,HTTP.UTF_8);
					try {
						JSONObject json = new JSONObject(result);
						String ret = json.getString("ret");
						String msg = json.getString("msg");
						// Items are built only when ret is "0"; for any other ret the list comes
						// back empty with no notice to the user.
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

								// Each image entry needs image_original, image_width and
								// image_height; a missing key throws and drops this event and all
								// later ones.
								if (image_list.length() != 0) {
									for (int j = 0; j < image_list.length(); j++) {
										String image_original = image_list.getJSONObject(j).getString("image_original");
										String image_width = image_list.getJSONObject(j).getString("image_width");
										String image_height = image_list.getJSONObject(j).getString("image_height");
										imagelistitem.add(new Image_listItem("",image_original,image_width,image_height));
									}
								}

								// Positional arguments must match the EventlistItem constructor
								// order exactly, with imagelistitem placed between event_status
								// and post_time.
								eventlist.add(new EventlistItem(eid, title,
										content, start_time_tamp, start_time,
										start_week, end_time_tamp, end_time,
										end_week, image, address, money,
										money_rmb, call_num, event_money,
										event_is_pay, event_order_sn,
										create_user_name, create_uid,
										create_user_face, create_user_is_vip,
										create_user_is_idcard,
										create_user_is_organization, app_num,
										play_num, topic_count, is_add, is_pass,
										is_collect, is_hot, is_now,
										event_type, event_status,
										imagelistitem, post_time,
										event_show_status));

							}
							LogUtil.e("test", "eventlist=" + eventlist.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					// Any non-JSON failure while reading the body, such as an IOException from
					// EntityUtils, shows a connection-failed toast; JSON errors are caught by the
					// inner block and only logged.
					ToastUtil.show(getActivity(), "连接失败");
					e.printStackTrace();
				}
			}
		}
		// Reached on every path, because all exceptions above are caught, so the per-call client's
		// connections are always released before returning.
		client.getConnectionManager().shutdown();
		return eventlist;
	}
}
