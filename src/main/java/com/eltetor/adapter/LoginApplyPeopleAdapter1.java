/*
 * Lists the people who applied to the event identified by eid and lets the organiser accept or
 * refuse each pending applicant. getView fills a recycled row from an EventadduserItem and uses
 * its check code to show either the agree/refuse buttons or a result label. A button tap calls
 * choosemanage, which posts the decision for that applicant's uid. On a success reply it rewrites
 * the item's check code and redraws the list, so the row switches to the result label. Tapping the
 * avatar opens DarenaDetailedActivity for that applicant.
 */
package com.eltetor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.EventadduserItem;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApplyPeopleAdapter1 extends BaseAdapter {

	/**
	 * Held by reference, not copied, so clear and the response handler change the caller's list
	 * directly.
	 */
	private ArrayList<EventadduserItem> eventadduseritems;
	private Context mContext;
	/**
	 * Created in onStart and cancelled in onSuccess or onFailure; one field is shared by every
	 * request this adapter starts.
	 */
	private Dialog mProgressDialog;
	/**
	 * One client per adapter; choosemanage attaches a cookie store to it before each post.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Event id sent with every agree or refuse decision.
	 */
	private String eid;

	public LoginApplyPeopleAdapter1(Context mContext,
			ArrayList<EventadduserItem> eventadduseritems, String eid) {
		this.mContext = mContext;
		this.eventadduseritems = eventadduseritems;
		this.eid = eid;
	}

	@Override
	public int getCount() {
		return eventadduseritems.size();
	}

	@Override
	public Object getItem(int position) {
		return eventadduseritems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the same list object the caller passed in, then redraws the list as empty.
	 */
	public void clear() {
		eventadduseritems.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		// A new row is inflated only when there is no recycled view; its child views are cached in
		// a ViewHolder stored as the tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.loginapplepeople1, null);
			mHolder = new ViewHolder();
			mHolder.apple_head = (RoundImageView) convertView
					.findViewById(R.id.apple_head);
			mHolder.apple_name = (TextView) convertView
					.findViewById(R.id.apple_name);
			mHolder.apple_time = (TextView) convertView
					.findViewById(R.id.apple_time);
			mHolder.agree_or_refuse = (LinearLayout) convertView
					.findViewById(R.id.agree_or_refuse);
			mHolder.agree_result = (TextView) convertView
					.findViewById(R.id.agree_result);
			mHolder.agree = (ImageButton) convertView.findViewById(R.id.agree);
			mHolder.refuse = (ImageButton) convertView
					.findViewById(R.id.refuse);
			mHolder.apple_realyname = (TextView) convertView
					.findViewById(R.id.apple_realyname);
			mHolder.apple_address = (TextView) convertView
					.findViewById(R.id.apple_address);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		String apply_head_url = eventadduseritems.get(position).getUserface();
		AppApplication.getApp().display(apply_head_url, mHolder.apple_head,
				R.drawable.loading);
		mHolder.apple_name
				.setText(eventadduseritems.get(position).getNickname());
		mHolder.apple_time
				.setText(eventadduseritems.get(position).getAdd_time());
		// Real name and phone are joined with no separator, so "Ann" and "555" display as
		// "Ann555".
		mHolder.apple_realyname.setText(eventadduseritems.get(position)
				.getAdinfo().getReal_name()
				+ eventadduseritems.get(position).getAdinfo().getPhone());
		// The line is hidden only when both fields are empty; if either has text the row shows it.
		if (eventadduseritems.get(position).getAdinfo().getReal_name()
				.equals("")
				&& eventadduseritems.get(position).getAdinfo().getPhone()
						.equals("")) {
			mHolder.apple_realyname.setVisibility(View.GONE);
		} else {
			mHolder.apple_realyname.setVisibility(View.VISIBLE);
		}
		mHolder.apple_address.setText(eventadduseritems.get(position)
				.getAdinfo().getAddress());
		if (eventadduseritems.get(position).getAdinfo().getAddress()
				.equals("")) {
			mHolder.apple_address.setVisibility(View.GONE);
		} else {
			mHolder.apple_address.setVisibility(View.VISIBLE);
		}
		// Reset to visible before branching, because a recycled row may still carry the state of
		// the item it showed before.
		mHolder.agree_or_refuse.setVisibility(View.VISIBLE);
		// Check codes: "1" means accepted (result label in the title colour), "0" pending (buttons
		// shown), "-1" refused (result label in the contents colour).
		if (eventadduseritems.get(position).getCheck().equals("1")) {
			mHolder.agree_or_refuse.setVisibility(View.GONE);
			mHolder.agree_result.setVisibility(View.VISIBLE);
			mHolder.agree_result.setText("已同意");
			mHolder.agree_result
					.setTextColor(mContext.getResources().getColor(
							R.color.title_red));
		} else if (eventadduseritems.get(position).getCheck().equals("0")) {
			mHolder.agree_or_refuse.setVisibility(View.VISIBLE);
			mHolder.agree_result.setVisibility(View.GONE);
		} else if (eventadduseritems.get(position).getCheck().equals("-1")) {
			mHolder.agree_or_refuse.setVisibility(View.GONE);
			mHolder.agree_result.setVisibility(View.VISIBLE);
			mHolder.agree_result.setText("已拒绝");
			mHolder.agree_result.setTextColor(mContext.getResources().getColor(
					R.color.darenadetailed_contents));
		}

		// Listeners are set on every bind so each one captures the position of the item now in
		// this row, not of an item the recycled row showed earlier.
		mHolder.agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosemanage(eventadduseritems.get(position).getUid(),
						"agree", position);
			}
		});

		mHolder.refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosemanage(eventadduseritems.get(position).getUid(),
						"refuse", position);
			}
		});

		mHolder.apple_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("face", eventadduseritems.get(position)
						.getUserface());
				intent.putExtra("uid", eventadduseritems.get(position)
						.getUid());
				// mContext is cast to Activity below, so the adapter must be built with an
				// Activity context or this tap throws ClassCastException.
				intent.setClass(mContext, DarenaDetailedActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		private RoundImageView apple_head;
		private TextView apple_name;
		private TextView apple_time;
		private TextView apple_realyname;
		private TextView apple_address;
		private LinearLayout agree_or_refuse;
		private TextView agree_result;
		private ImageButton agree;
		private ImageButton refuse;
	}

	// Sends the agree/refuse decision for an applicant and updates its state on success
	private void choosemanage(String uid, final String type, final int position) {
		// The server takes the action from mod and code, and the decision from eid, cuid (the
		// applicant's uid) and type ("agree" or "refuse").
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "choosemanage");
		params.put("eid", eid);
		params.put("cuid", uid);
		params.put("type", type);
		// Cookies are kept in storage tied to the context, so the post carries the cookies saved
		// by earlier requests.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				mContext);
		client.setCookieStore(myCookieStore);
		client.post("https://app.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = DialogHelper.showProgressDialog(mContext);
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
					// "0" means the server accepted the decision. Setting check and calling
					// notifyDataSetChanged runs getView again, which hides the buttons and shows
					// the result label; any other ret only toasts the server's msg, and the item
					// stays pending.
					if (ret.equals("0")) {
						if (type.equals("agree")) {
							eventadduseritems.get(position).setCheck("1");
						} else {
							eventadduseritems.get(position).setCheck("-1");
						}
						notifyDataSetChanged();
					} else {
						ToastUtil.show(mContext, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(mContext, R.string.network_error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a transport or HTTP failure the item keeps its old check code, so its buttons
				// stay visible and the decision can be sent again.
				mProgressDialog.cancel();
				ToastUtil.show(mContext, R.string.network_error);
			}
		});
	}
}
