/*
 * Shows event messages in a swipe-to-delete, pull-to-refresh list loaded from the server's
 * eventMessageList call. getData posts one request for page 1 with up to 1000 items, parses the
 * response into messagelist and installs a new MessageListAdapter over it; onRefresh clears the
 * adapter and calls getData again. Swiping an item deletes it locally and posts eventMessageDel.
 * Tapping an item opens its event detail, marks it read in the list and posts eventMessageRead.
 * All requests share one client with a persistent cookie store and a 30 second timeout.
 */
package com.eltetor.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.adapter.MessageListAdapter;
import com.eltetor.bean.MessageItem;
import com.eltetor.lib.SwipeMenu;
import com.eltetor.lib.SwipeMenuCreator;
import com.eltetor.lib.SwipeMenuItem;
import com.eltetor.lib.SwipeMenuListView;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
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

@SuppressLint("HandlerLeak")
public class MessageFragment extends Fragment implements SwipeMenuListView.IXListViewListener {

	private SwipeMenuListView mListView;
	MessageListAdapter adapter = null;
	private ArrayList<MessageItem> messagelist = new ArrayList<MessageItem>();
	private AsyncHttpClient client = new AsyncHttpClient();
	private ProgressDialog mProgressDialog;
	/**
	 * Last msg text from the server; passed to the adapter with every list and shown by the
	 * handler's empty state.
	 */
	private String message;
	private LinearLayout nomessage;
	private TextView message_nomessage;
	/**
	 * A what of 0 shows the nomessage panel with the current message text; other codes only go on
	 * to the default dispatch.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 0:
					nomessage.setVisibility(View.VISIBLE);
					message_nomessage.setText(message);
					break;
				default:
					break;
			}
			super.dispatchMessage(msg);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message, container, false);

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because getView only returns the
		// layout once onCreateView has returned.
		mListView = (SwipeMenuListView) getView().findViewById(R.id.message_list);
		nomessage = (LinearLayout) getView().findViewById(R.id.nomessage);
		message_nomessage = (TextView) getView().findViewById(R.id.message_nomessage);

		mListView.setXListViewListener(this);
		// Load-more is off, since getData fetches a single page of up to 1000 items and onLoadMore
		// does nothing.
		mListView.setPullLoadEnable(false);

		// Each row gets a single delete item, 90 dp wide with a red background, so index 0 in the
		// click listener below is always delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
					case 0:
						// The item is removed and the view updated right away, before the server
						// answers eventMessageDel; a failed request only shows a toast.
						deleteMessage(messagelist.get(position).getId());
						messagelist.remove(position);
						adapter.notifyDataSetChanged();

						break;
				}
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions here are one higher than messagelist indexes, hence position -
				// 1. A creator uid of "0" only shows a toast that the event is gone. An empty uid,
				// as in the placeholder row added for an empty or failed list, does nothing.
				if (messagelist.get(position - 1).getEvent_creat_uid().equals("0")) {
					ToastUtil.show(getActivity(), R.string.eveninotexist);
				} else if (!messagelist.get(position - 1).getEvent_creat_uid().equals("")) {
					Intent intent = new Intent();
					intent.putExtra("eid", messagelist.get(position - 1).getEvent_id());
					intent.putExtra("create_uid", messagelist.get(position - 1).getEvent_creat_uid());
					intent.setClass(getActivity(), FunctionDetailActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					// Marked read locally first so the row updates at once, then the server is
					// told through is_read.
					messagelist.get(position - 1).setIs_read("1");
					adapter.notifyDataSetChanged();
					is_read(messagelist.get(position - 1).getId());
				}
			}
		});
		getData();
	}


	private void getData() {
		// Always requests page 1 with a count of 1000, so the whole list comes from one call.
		final RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "eventMessageList");
		// 页码 第一页：1,依次类推
		params.put("page", "1");
		// 每页显示的个数
		params.put("count", "1000");
		// Attaches a PersistentCookieStore on the activity context, so the cookies saved there go
		// with the request.
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(myCookieStore);
		// 设置超时时间 30s
		client.setTimeout(30000);
		client.post("https://party.example/iapi.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int httpStatus, Header[] headers,
							byte[] responseBody) {
						if (getActivity() == null) {
							return; // 已离开页面
						}
						// new String(byte[]) decodes with the platform default charset.
						String result = new String(responseBody);
						LogUtil.e("test", "消息列表" + result.toString());

						JSONObject json;
						try {
							json = new JSONObject(result);
							// getString throws JSONException on any missing key, including any of
							// the ten per-item fields. That lands in the catch, which stops
							// parsing, ends the refresh and shows the network error toast.
							String ret = json.getString("ret");
							message = json.getString("msg");
							if (ret.equals("0")) {
								String data = json.getString("data");
								JSONObject jsondate = new JSONObject(data);
								JSONArray list = jsondate.getJSONArray("list");
								for (int i = 0; i < list.length(); i++) {
									JSONObject oj = list.getJSONObject(i);
									String id = oj.getString("id");
									String event_id = oj.getString("event_id");
									String to_uid = oj.getString("to_uid");
									String from_uid = oj.getString("from_uid");
									String title = oj.getString("title");
									String content = oj.getString("content");
									String msg_type = oj.getString("msg_type");
									String add_time = oj.getString("add_time");
									String is_read = oj.getString("is_read");
									String event_creat_uid = oj.getString("event_create_uid");
									messagelist.add(new MessageItem(id, event_id, to_uid, from_uid, title, content, msg_type, add_time, is_read, event_creat_uid));
								}
								// With no items, one MessageItem of ten empty strings is added so
								// the adapter still gets a row, together with message.
								if (messagelist.size() == 0) {
									messagelist.add(new MessageItem("", "", "", "", "", "", "", "", "", ""));
									adapter = new MessageListAdapter(getActivity(), messagelist, message);
									mListView.setAdapter(adapter);
								} else {
									adapter = new MessageListAdapter(getActivity(), messagelist, message);
									mListView.setAdapter(adapter);
								}
							} else if (ret.equals("100")) {
								// A ret of "100" opens the login screen and leaves the current
								// adapter in place.
								startActivity(new Intent(getActivity(), LoginActicity.class));
								getActivity().overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
							} else {
								// Any other ret also gets the empty placeholder row, with the
								// server's msg as message.
								messagelist.add(new MessageItem("", "", "", "", "", "", "", "", "", ""));
								adapter = new MessageListAdapter(getActivity(), messagelist, message);
								mListView.setAdapter(adapter);
							}
							// Ends the pull-to-refresh indicator on every parsed outcome,
							// including the login redirect.
							onLoad();

						} catch (JSONException e) {
							e.printStackTrace();
							onLoad();
							ToastUtil.show(getActivity(), R.string.network_error);

						}

					}

					@Override
					public void onFailure(int httpStatus, Header[] headers, byte[] arg2, Throwable arg3) {
						// Callbacks can arrive after the fragment is detached, when getActivity is
						// null.
						if (getActivity() == null) {
							return;
						}
						onLoad();
						ToastUtil.show(getActivity(), R.string.network_error);
					}
				});
	}

	private void deleteMessage(String id) {
		final RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "eventMessageDel");
		// 留言id
		params.put("id", id);
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(myCookieStore);
		// 设置超时时间 30s
		client.setTimeout(30000);
		client.post("https://party.example/iapi.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog is created when the request starts and cancelled in
						// both result callbacks.
						mProgressDialog = DialogHelper.showProgressDialog(getActivity());
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(int httpStatus, Header[] headers,
							byte[] responseBody) {
						mProgressDialog.cancel();
						String result = new String(responseBody);
						LogUtil.e("test", result.toString());
						JSONObject json;
						try {
							json = new JSONObject(result);
							String ret = json.getString("ret");
							if (ret.equals("0")) {
							} else {
							}

						} catch (JSONException e) {
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(int httpStatus, Header[] headers, byte[] arg2, Throwable arg3) {
						mProgressDialog.cancel();
						ToastUtil.show(getActivity(), R.string.network_error);
					}
				});
	}

	private void is_read(String id) {
		final RequestParams params = new RequestParams();
		params.put("mod", "user");
		params.put("code", "eventMessageRead");
		// 留言id
		params.put("id", id);
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(myCookieStore);
		// 设置超时时间 30s
		client.setTimeout(30000);
		client.post("https://party.example/iapi.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Same dialog handling as deleteMessage; the click handler has already set
						// the read flag locally.
						mProgressDialog = DialogHelper.showProgressDialog(getActivity());
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(int httpStatus, Header[] headers,
							byte[] responseBody) {
						mProgressDialog.cancel();
						String result = new String(responseBody);
						LogUtil.e("test", result.toString());
						JSONObject json;
						try {
							json = new JSONObject(result);
							String ret = json.getString("ret");
							if (ret.equals("0")) {
							} else {
							}

						} catch (JSONException e) {
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(int httpStatus, Header[] headers, byte[] arg2, Throwable arg3) {
						mProgressDialog.cancel();
						ToastUtil.show(getActivity(), R.string.network_error);
					}
				});
	}

	@Override
	public void onRefresh() {
		// 加载失败时还没有adapter
		if (adapter != null) {
			// Clears the adapter currently on the list before getData builds a new one.
			adapter.clear();
		}
		getData();
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		// Stops both the refresh and the load-more indicators and sets the list's refresh time
		// label to a fixed text.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}


	/**
	 * Converts dp to pixels using the screen density and truncates toward zero; for example, 90 dp
	 * gives 135 px at density 1.5 and 247 px at density 2.75.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
