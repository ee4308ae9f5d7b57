/*
 * Backs a list of event items: setList appends EventlistItem objects to alObjects, and getView
 * binds each one into a recycled row through a ViewHolder. Tapping the row, the function area or
 * the creator's avatar opens a detail activity, which requires mContext to be an Activity because
 * the handlers cast it to set the slide transition. The collect button calls setCollect, which
 * posts an add or cancle request carrying persistent cookies and shows a progress dialog while it
 * runs. On a ret of "0" it flips the item's is_collect flag and redraws the list, and on a ret of
 * "100" it opens the login screen. Items with an empty event status show only the noshow layout.
 */
package com.eltetor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.eltetor.ui.LoginActicity;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展会的adapter
 * 
 */
public class ShowListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	ViewHolder mHolder;
	/**
	 * One client is reused for every collect request; setCollect sets its cookie store before each
	 * post.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Stored as plain Objects, but getView and setCollect cast each one to EventlistItem, so only
	 * that type may be added.
	 */
	protected ArrayList<Object> alObjects = new ArrayList<Object>();
	/**
	 * Created in the request's onStart and cancelled in onSuccess or onFailure.
	 */
	private ProgressDialog mProgressDialog;
	private Context mContext;

	public ShowListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * Needed before setList when the contents should be replaced, because setList only appends.
	 */
	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends rather than replaces: 10 items followed by setList of 5 gives 15 rows. A null or
	 * empty list is ignored and triggers no refresh.
	 */
	public void setList(List<Object> alObjects) {
		if (alObjects != null && alObjects.size() > 0) {
			this.alObjects.addAll(alObjects);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return this.alObjects.size();
	}

	public Object getItem(int position) {
		return this.alObjects.get(position);
	}

	/**
	 * The id is just the position, so an item's id changes whenever items ahead of it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and looks up views only when convertView is null; a recycled view supplies its
	 * holder from the tag. Every visible field is then overwritten from the item at position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.showitem, null);
			mHolder = new ViewHolder();
			mHolder.show_flag = (ImageView) view.findViewById(R.id.show_flag);
			mHolder.show_title = (TextView) view.findViewById(R.id.show_title);
			mHolder.show_collect = (ImageButton) view
					.findViewById(R.id.show_collect);
			mHolder.show_image = (ImageView) view
					.findViewById(R.id.show_image);
			mHolder.show_address = (TextView) view
					.findViewById(R.id.show_address);
			mHolder.show_start_time = (TextView) view
					.findViewById(R.id.show_start_time);
			mHolder.show_money_rmb = (TextView) view
					.findViewById(R.id.show_money_rmb);
			mHolder.show_call_num = (TextView) view
					.findViewById(R.id.show_call_num);
			mHolder.show_app_num = (TextView) view
					.findViewById(R.id.show_app_num);
			mHolder.show_head = (RoundImageView) view
					.findViewById(R.id.show_head);
			mHolder.show_name = (TextView) view.findViewById(R.id.show_name);
			mHolder.show_time = (TextView) view.findViewById(R.id.show_time);
			mHolder.show_vip = (ImageView) view.findViewById(R.id.show_vip);
			mHolder.show_identity = (ImageView) view
					.findViewById(R.id.show_identity);
			mHolder.show_institution = (ImageView) view
					.findViewById(R.id.show_institution);
			mHolder.function = view.findViewById(R.id.function);
			mHolder.show_item = (LinearLayout) view
					.findViewById(R.id.show_item);
			mHolder.haveshow = (LinearLayout) view.findViewById(R.id.have_show);
			mHolder.noshow = (LinearLayout) view.findViewById(R.id.noshow);
			// Storing the holder as the tag lets later recycled views skip the findViewById
			// lookups.
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// Throws ClassCastException if anything other than an EventlistItem was added through
		// setList.
		final EventlistItem eventlistItem = (EventlistItem) alObjects.get(position);
		// For an empty status only the noshow panel is shown, and none of the fields or click
		// handlers below are bound.
		if (eventlistItem.getEvent_status().equals("")
				|| eventlistItem.getEvent_status().equals(null)) {
			mHolder.noshow.setVisibility(View.VISIBLE);
			mHolder.haveshow.setVisibility(View.GONE);
		} else {
			mHolder.noshow.setVisibility(View.GONE);
			// The status dot is red for show status "2", blue for "1", and black for any other
			// value.
			mHolder.haveshow.setVisibility(View.VISIBLE);
			// 显示状态
			if (eventlistItem.getEvent_show_status().equals("2")) {
				mHolder.show_flag.setBackgroundResource(R.drawable.red_point);
			} else if (eventlistItem.getEvent_show_status().equals("1")) {
				mHolder.show_flag.setBackgroundResource(R.drawable.blue_point);
			} else {
				mHolder.show_flag.setBackgroundResource(R.drawable.black_point);
			}
			mHolder.show_title.setText(eventlistItem.getTitle()); // 标题
			// 收藏
			if (eventlistItem.getIs_collect().equals("0")) {
				// An is_collect of "0" gets the normal icon and any other value gets the pressed
				// icon, matching the add or cancle choice in the click handler.
				mHolder.show_collect.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.collect_normal));
			} else {
				mHolder.show_collect.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.collect_press));
			}
			// 展会气场图片
			String imageUrl = eventlistItem.getImage();
			mHolder.show_image.setTag(imageUrl);
			if (mHolder.show_image.getTag() != null
					&& mHolder.show_image.getTag().equals(imageUrl)) {
				// Loaded through the application's shared display call, which shows the loading
				// drawable as a placeholder.
				AppApplication.getApp().display(imageUrl,
						mHolder.show_image, R.drawable.loading);
			}
			mHolder.show_address.setText(eventlistItem.getAddress());// 地点
			// Start and end are joined with a tilde, for example "9:00" and "17:00" give
			// "9:00~17:00".
			mHolder.show_start_time.setText(eventlistItem.getStart_time()// 开始时间
					+ "~" + eventlistItem.getEnd_time());
			mHolder.show_money_rmb.setText(eventlistItem.getMoney()); // 费用
			mHolder.show_call_num.setText(eventlistItem.getCall_num() + "人");// 征询数
			// An app_num of 12 is shown as "已有12人报名".
			mHolder.show_app_num.setText("已有" + eventlistItem.getApp_num()
					+ "人报名");// 报名数
			String userface = eventlistItem.getCreate_user_face();
			AppApplication.getApp().display(userface, mHolder.show_head, R.drawable.loading);
			mHolder.show_name.setText(eventlistItem
					.getCreate_user_name());
			mHolder.show_time.setText(eventlistItem.getPost_time()); // 发布时间
			// 会员
			if (eventlistItem.getCreate_user_is_vip().equals("1")) {
				// Each badge is shown only for "1" and is set to GONE otherwise, because a
				// recycled row may still show the previous item's badge.
				mHolder.show_vip.setVisibility(View.VISIBLE);
			} else {
				mHolder.show_vip.setVisibility(View.GONE);
			}
			// 认证
			if (eventlistItem.getCreate_user_is_idcard().equals("1")) {
				mHolder.show_identity.setVisibility(View.VISIBLE);
			} else {
				mHolder.show_identity.setVisibility(View.GONE);
			}
			// 机构
			if (eventlistItem.getCreate_user_is_organization().equals("1")) {
				mHolder.show_institution.setVisibility(View.VISIBLE);
			} else {
				mHolder.show_institution.setVisibility(View.GONE);
			}
			// The function area and the whole row open the same FunctionDetailActivity with eid
			// and create_uid. Each listener captures this binding's eventlistItem, so rebinding a
			// recycled row replaces it.
			mHolder.function.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("eid", eventlistItem.getEid());
					intent.putExtra("create_uid", eventlistItem.getCreate_uid());
					intent.setClass(mContext, FunctionDetailActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			});
			mHolder.show_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.e("test", "eid="+eventlistItem.getEid()+"create_uid="+eventlistItem.getCreate_uid());
					Intent intent = new Intent();
					intent.putExtra("eid", eventlistItem.getEid());
					intent.putExtra("create_uid", eventlistItem.getCreate_uid());
					intent.setClass(mContext, FunctionDetailActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			});
			// The avatar opens DarenaDetailedActivity with the creator's face URL and uid.
			mHolder.show_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("face", eventlistItem.getCreate_user_face());
					intent.putExtra("uid", eventlistItem.getCreate_uid());
					intent.setClass(mContext, DarenaDetailedActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			});
			// Reads is_collect at tap time rather than at bind time, so a second tap after a
			// successful add sends cancle.
			mHolder.show_collect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.e("test", "收藏"+eventlistItem.getIs_collect());
					if (eventlistItem.getIs_collect().equals("0")) {
						setCollect(eventlistItem.getEid(), "add", position);// 收藏
					} else {
						setCollect(eventlistItem.getEid(), "cancle", position);// 不收藏
					}
				}
			});
		}
		return view;
	}

	/**
	 * Caches one row's child views so that rebinding a recycled row needs no lookups.
	 */
	static class ViewHolder {
		ImageView show_flag;
		View function;
		LinearLayout show_item, haveshow, noshow;
		TextView show_title;
		ImageButton show_collect;
		ImageView show_image;
		TextView show_address, show_start_time, show_money_rmb, show_call_num,
				show_app_num;
		RoundImageView show_head;
		TextView show_name, show_time;
		ImageView show_vip, show_identity, show_institution;
	}

	/**
	 * Posts a collect or uncollect request using the persistent cookie store, so the saved session
	 * cookies go with it. On success, the item tapped at position is flipped according to type.
	 */
	private void setCollect(String eid, final String type, final int position) {
		// The item is captured before the request, so the callback updates this object even if a
		// different item sits at position when the response arrives.
		final EventlistItem item = (EventlistItem) alObjects.get(position);

		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "eventcollection");
		params.put("eid", eid);
		params.put("type", type);
		// A new store is built for each request and attached to the shared client, so the saved
		// session cookies are sent with the post.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				mContext);
		client.setCookieStore(myCookieStore);
		client.post("https://party.example/iapi.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						mProgressDialog = DialogHelper
								.showProgressDialog(mContext);
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mProgressDialog.cancel();
						// Decoded with the platform's default charset.
						String result = new String(responseBody);
						try {
							JSONObject ob = new JSONObject(result);
							// getString throws JSONException if ret is missing. Any ret other than
							// "0" or "100" changes nothing.
							String ret = ob.getString("ret");
							if (ret.equals("0")) {
								// A type of "add" marks the item collected; any other type, such
								// as "cancle", marks it not collected.
								if (type.equals("add")) {
									item.setIs_collect("1");
								} else {
									item.setIs_collect("0");
								}
								// Redraws so the collect icon reflects the new flag.
								notifyDataSetChanged();
							} else if (ret.equals("100")) {
								mContext.startActivity(new Intent(mContext,
										LoginActicity.class));
								((Activity) mContext)
										.overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
							}

						} catch (JSONException e) {
							// A parse error is only printed; the dialog is already closed and the
							// user sees no message.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any transport or HTTP failure closes the dialog and shows the network
						// error toast, leaving the flag unchanged.
						mProgressDialog.cancel();
						ToastUtil.show(mContext, R.string.network_error);
					}
				});
	}

}
