/*
 * Builds the rows of a saved-events list whose items are EventlistItem objects held in alObjects,
 * a field inherited from MyBaseAdapter. Each row shows a status dot, title, save icon, image,
 * address, start time, price, counts, the creator's avatar and name, and up to three creator
 * badges. Tapping the row or its function area opens FunctionDetailActivity with eid and
 * create_uid, and tapping the avatar opens DarenaDetailedActivity. The save button posts an add or
 * "cancle" request through setCollect. On a ret of "0" the server answer removes that event from
 * the list and redraws it, with a progress dialog shown while the request runs. The context must
 * be an Activity because the click handlers cast it for transition animations.
 */
package com.eltetor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.EventlistItem;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.LogUtil;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * collectActivity适配器
 * 
 */
public class CollectListAdapter extends MyBaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * A single field for all requests. Each request's onStart replaces it, and its success or
	 * failure handler cancels whatever dialog is current at that moment.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Shared by every save request from this adapter. Its cookie store is replaced at the start of
	 * each request.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * The inflater is built once from this context. The same context must be an Activity for the
	 * casts in the click handlers.
	 */
	public CollectListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Empties the shared list and redraws, leaving the view with no rows.
	 */
	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.showitem, null);
			// mHolder is a field, not a local, so it is overwritten on every bind. The listeners
			// below capture eventlistItem and position, not the holder.
			mHolder = new ViewHolder();
			mHolder.show_flag = (ImageView) view.findViewById(R.id.show_flag);
			mHolder.show_title = (TextView) view.findViewById(R.id.show_title);
			mHolder.show_collect = (ImageButton) view.findViewById(R.id.show_collect);
			mHolder.show_image = (ImageView) view.findViewById(R.id.show_image);
			mHolder.show_address = (TextView) view.findViewById(R.id.show_address);
			mHolder.show_start_time = (TextView) view.findViewById(R.id.show_start_time);
			mHolder.show_money_rmb = (TextView) view.findViewById(R.id.show_money_rmb);
			mHolder.show_call_num = (TextView) view.findViewById(R.id.show_call_num);
			mHolder.show_app_num = (TextView) view.findViewById(R.id.show_app_num);
			mHolder.show_head = (RoundImageView) view.findViewById(R.id.show_head);
			mHolder.show_name = (TextView) view.findViewById(R.id.show_name);
			mHolder.show_time = (TextView) view.findViewById(R.id.show_time);
			mHolder.show_vip = (ImageView) view.findViewById(R.id.show_vip);
			mHolder.show_identity = (ImageView) view.findViewById(R.id.show_identity);
			mHolder.show_institution = (ImageView) view.findViewById(R.id.show_institution);
			mHolder.function = view.findViewById(R.id.function);
			mHolder.show_item = (LinearLayout) view.findViewById(R.id.show_item);

			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// Items are cast without a check, so alObjects must hold only EventlistItem objects.
		final EventlistItem eventlistItem = (EventlistItem) alObjects.get(position);

		// Status "2" shows a red dot. Every other value shows a blue one.
		if (eventlistItem.getEvent_status().equals("2")) {
			mHolder.show_flag.setBackgroundResource(R.drawable.red_point);
		} else {
			mHolder.show_flag.setBackgroundResource(R.drawable.blue_point);
		}
		mHolder.show_title.setText(eventlistItem.getTitle());
		// Only "0" shows the unsaved icon. Any other value shows the saved icon.
		if (eventlistItem.getIs_collect().equals("0")) {// 未收藏
			mHolder.show_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.collect_normal));
		} else {
			mHolder.show_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.collect_press));
		}
		final String imageUrl = eventlistItem.getImage();
		// The placeholder is set before loading so a recycled view does not show the previous
		// row's image meanwhile. Because the tag is set just above, the check passes whenever
		// imageUrl is non-null. A null URL leaves only the placeholder.
		mHolder.show_image.setTag(imageUrl);
		mHolder.show_image.setImageResource(R.drawable.loading);
		if (mHolder.show_image.getTag() != null && mHolder.show_image.getTag().equals(imageUrl)) {
			AppApplication.getApp().display(imageUrl, mHolder.show_image, R.drawable.loading);
		}
		mHolder.show_address.setText(eventlistItem.getAddress());
		mHolder.show_start_time.setText(eventlistItem.getStart_time());
		mHolder.show_money_rmb.setText(eventlistItem.getMoney());
		// Numbers are shown as raw strings with fixed text around them. For example, call_num "5"
		// gives "5人" and app_num "3" gives "已有3报名".
		mHolder.show_call_num.setText(eventlistItem.getCall_num() + "人");
		mHolder.show_app_num.setText("已有" + eventlistItem.getApp_num() + "报名");
		final String userface = eventlistItem.getCreate_user_face();
		AppApplication.getApp().display(userface, mHolder.show_head, R.drawable.loading);
		mHolder.show_name.setText(eventlistItem.getCreate_user_name());
		// The second time field also shows the event's start time.
		mHolder.show_time.setText(eventlistItem.getStart_time());
		// Each badge is shown only for the exact value "1" and hidden otherwise. Both branches set
		// visibility because views are recycled.
		if (eventlistItem.getCreate_user_is_vip().equals("1")) {
			mHolder.show_vip.setVisibility(View.VISIBLE);
		} else {
			mHolder.show_vip.setVisibility(View.GONE);
		}
		if (eventlistItem.getCreate_user_is_idcard().equals("1")) {
			mHolder.show_identity.setVisibility(View.VISIBLE);
		} else {
			mHolder.show_identity.setVisibility(View.GONE);
		}
		if (eventlistItem.getCreate_user_is_organization().equals("1")) {
			mHolder.show_institution.setVisibility(View.VISIBLE);
		} else {
			mHolder.show_institution.setVisibility(View.GONE);
		}

		// The function area and the whole row open the same event detail with identical extras.
		mHolder.function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("eid", eventlistItem.getEid());
				intent.putExtra("create_uid", eventlistItem.getCreate_uid());
				intent.setClass(mContext, FunctionDetailActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		mHolder.show_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("eid", eventlistItem.getEid());
				intent.putExtra("create_uid", eventlistItem.getCreate_uid());
				intent.setClass(mContext, FunctionDetailActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		mHolder.show_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("face", eventlistItem.getCreate_user_face());
				intent.putExtra("uid", eventlistItem.getCreate_uid());
				intent.setClass(mContext, DarenaDetailedActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// The request type is chosen from is_collect at tap time: "0" sends "add" and anything
		// else sends "cancle". The item's is_collect is never changed locally; a ret of "0"
		// removes the item instead.
		mHolder.show_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.e("test", "收藏" + eventlistItem.getIs_collect());
				if (eventlistItem.getIs_collect().equals("0"))// 未收藏
				{
					setCollect(eventlistItem.getEid(), "add", position);
				} else {
					setCollect(eventlistItem.getEid(), "cancle", position);
				}
			}
		});
		return view;
	}

	// 收藏和取消收藏
	private void setCollect(final String eid, String type, final int position) {
		// The item is captured when the request is made, so the success handler acts on this
		// object even if positions have shifted by the time the response arrives.
		final Object item = alObjects.get(position);
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "eventcollection");
		params.put("eid", eid);
		params.put("type", type);
		// A new cookie store built on the context is attached before each post so that persisted
		// session cookies are sent. Without them the server answers with ret "100".
		PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
		client.setCookieStore(myCookieStore);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// 开始进度条
				super.onStart();
				mProgressDialog = DialogHelper.showProgressDialog(mContext);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Runs on a response at the HTTP level. The body is decoded with the platform's
				// default charset before being parsed as JSON.
				mProgressDialog.cancel();
				String result = new String(responseBody);
				try {
					JSONObject object = new JSONObject(result);
					// getString throws if "ret" is absent. The catch below then only prints the
					// trace and the list stays unchanged.
					String ret = object.getString("ret");
					if (ret.equals("0"))// 收藏或取消收藏成功 更新（收藏的数据需要重新刷去掉该数据）
					{
						// Removes the event that was tapped, wherever it now is, then redraws.
						alObjects.remove(item);
						notifyDataSetChanged();
					} else if (ret.equals("100")) {// 用户未登陆
						ToastUtil.show(mContext, "请先登录");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network or HTTP failure the dialog is closed and an error toast is shown,
				// and the list is left as it was.
				mProgressDialog.cancel();
				ToastUtil.show(mContext, R.string.network_error);
			}
		});
	}

	/**
	 * Caches every child view of one row layout and is stored in the view's tag.
	 */
	static class ViewHolder {
		ImageView show_flag;
		TextView show_title;
		ImageButton show_collect;
		ImageView show_image;
		TextView show_address;
		TextView show_start_time;
		TextView show_money_rmb;
		TextView show_call_num;
		TextView show_app_num;
		RoundImageView show_head;
		TextView show_name;
		TextView show_time;
		ImageView show_vip;
		ImageView show_identity;
		ImageView show_institution;
		LinearLayout show_item;
		View function;
	}

	ViewHolder mHolder;

}
