/*
 * Feeds a detail list whose rows are chosen by the integer list typs: code 0 shows the event's
 * information block with an image pager and collect button, 1 shows the sign-up counts and
 * applicant strip, and 2 shows a list of event shows. Callers hand data in through setType,
 * setSign and showFunction, and each of these replaces typs and triggers a redraw. getView
 * inflates or reuses a row holder and binds it from shared fields. The event item is read from
 * list only when a code 0 row binds, so code 1 rows depend on a code 0 row having been bound
 * first. Tapping the collect icon posts a request through setCollect, which updates the icon and
 * the global collect count on success, and the context is cast to Activity and to
 * FunctionDetailActivity along the way.
 */
package com.eltetor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.EventShowItem;
import com.eltetor.bean.EventadduserItem;
import com.eltetor.bean.FunctionItem;
import com.eltetor.tool.Constants;
import com.eltetor.tool.DialogHelper;
import com.eltetor.tool.ToastUtil;
import com.eltetor.ui.LoginActicity;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.ui.function.ApplyPeopleActivity;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.view.HorizontalListView;
import com.eltetor.view.ListViewForScrollView;
import com.eltetor.view.RoundImageView;
import com.eltetor.view.WrapContentHeightViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionDetailAdapter extends BaseAdapter {

	LayoutInflater inflater;
	int type;
	ArrayList<Object> list;
	private ApplyEventShowAdapter applyeventshowadapter;
	private LaunchEventShowAdapter eventshowadapter;
	private LoginApplyPeopleAdapter loginadapter;
	/**
	 * Three row layouts; getViewTypeCount reports this so the list recycles code 0, 1 and 2 rows
	 * in separate pools.
	 */
	final int VIEW_TYPE = 3;
	final int TYPE_0 = 0;
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	Context mContext;
	ArrayList<Integer> typs = new ArrayList<Integer>();
	/**
	 * The holders are fields, not locals: each getView call leaves the holder it bound here, and
	 * setData and the setCollect callback work on whichever holder1 was set last.
	 */
	viewHolder1 holder1 = null;
	viewHolder2 holder2 = null;
	viewHolder3 holder3 = null;
	/**
	 * Set only when a code 0 row binds; code 1 rows and the click handlers read this same
	 * instance.
	 */
	FunctionItem functionitem;
	private Dialog mProgressDialog;
	ImageView functin_collect;
	/**
	 * Mirrors the collect state shown by the icon; setData resets it from the item, and a tap
	 * flips it before the request is sent.
	 */
	private Boolean isCollect;
	private String eid;
	private Boolean islogin;
	private String login_uid;
	/**
	 * Request code passed to startActivityForResult when the collect tap opens the login screen.
	 */
	private static int LOGINFLAG = 1000;
	private ImageView imageView;
	/**
	 * One indicator dot per pager image, indexed like the pages so GuidePageChangeListener can
	 * highlight the current one.
	 */
	private ImageView[] imageViews;

	class viewHolder1 {
		WrapContentHeightViewPager viewPager;
		ViewGroup group;
		ImageView function_flag;
		TextView function_start_time;
		RelativeLayout img_layout_bg;
		ImageView functin_collect;
		TextView function_title;
		TextView function_address;
		TextView funtion_money_rmb;
		RoundImageView funtion_head;
		TextView funtion_name;
		TextView function_content;
	}

	class viewHolder2 {
		HorizontalListView function_apply_people;
		RelativeLayout applypeople_rel;
		TextView function_call_num;
		TextView function_app_num;
		ImageView function_flag;
	}

	class viewHolder3 {
		ListViewForScrollView eventshow_list;
	}

	AsyncHttpClient client = new AsyncHttpClient();
	Object object;

	private ArrayList<View> pageViews;
	private ArrayList<EventadduserItem> eventadduseritems;
	private ArrayList<EventShowItem> evenshowitems;
	ArrayList<String> showimageurls;
	TextView tex;
	LinearLayout linearLayout = null;

	public FunctionDetailAdapter(Context mContext) {
		super();
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	/**
	 * list is indexed by the same positions as typs, so the entry at each code 0 position must be
	 * a FunctionItem; showimageurls supplies the images for the pager.
	 */
	public void setType(ArrayList<Integer> typs, ArrayList<Object> list,
			ArrayList<String> showimageurls) {
		this.typs = typs;
		this.list = list;
		this.showimageurls = showimageurls;
		notifyDataSetChanged();
	}

	/**
	 * Supplies the applicant list and ids for code 1 rows: eid goes to the applicant adapter and
	 * to ApplyPeopleActivity, and login_uid goes to that activity as well.
	 */
	public void setSign(ArrayList<Integer> typs,
			ArrayList<EventadduserItem> eventadduseritems, Boolean islogin,
			String eid, String login_uid) {
		this.typs = typs;
		this.eventadduseritems = eventadduseritems;
		this.eid = eid;
		this.login_uid = login_uid;
		notifyDataSetChanged();
	}

	/**
	 * The id lands in eid when islogin is true and in login_uid otherwise. The show row then
	 * chooses its adapter by the same flag and gives it that id.
	 */
	public void showFunction(ArrayList<Integer> typs,
			ArrayList<EventShowItem> evenshowitems, String uid, Boolean islogin) {
		this.evenshowitems = evenshowitems;
		this.typs = typs;
		this.islogin = islogin;
		if (islogin) {
			eid = uid;
		} else {
			login_uid = uid;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Codes 0, 1 and 2 map to the matching row type; any other code gives -1.
		int p = typs.get(position);
		return p == 0 ? TYPE_0 : p == 1 ? TYPE_1 : p == 2 ? TYPE_2 : -1;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		return typs.size();
	}

	@Override
	public Object getItem(int p) {
		// Returns the row's type code, not the bound data.
		return typs.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A null convertView means there is no recycled row, so the layout for this type is
		// inflated, its views are looked up once, and they are kept in a holder tagged onto the
		// row.
		if (convertView == null) {
			switch (type) {
			case TYPE_0:
				convertView = inflater.inflate(
						R.layout.functiondeatil_information, parent, false);
				holder1 = new viewHolder1();

				holder1.img_layout_bg = (RelativeLayout) convertView
						.findViewById(R.id.img_layout_bg);
				holder1.viewPager = (WrapContentHeightViewPager) convertView
						.findViewById(R.id.viewpager);
				holder1.group = (ViewGroup) convertView
						.findViewById(R.id.viewGroup);
				holder1.function_title = (TextView) convertView
						.findViewById(R.id.function_title);
				holder1.functin_collect = (ImageView) convertView
						.findViewById(R.id.functin_collect);
				holder1.function_flag = (ImageView) convertView
						.findViewById(R.id.function_flag);
				holder1.function_address = (TextView) convertView
						.findViewById(R.id.function_address);
				holder1.function_start_time = (TextView) convertView
						.findViewById(R.id.function_start_time);
				holder1.funtion_money_rmb = (TextView) convertView
						.findViewById(R.id.funtion_money_rmb);
				holder1.funtion_name = (TextView) convertView
						.findViewById(R.id.funtion_name);
				holder1.function_content = (TextView) convertView
						.findViewById(R.id.function_content);
				holder1.funtion_head = (RoundImageView) convertView
						.findViewById(R.id.funtion_head);
				convertView.setTag(holder1);
				break;

			case TYPE_1:
				convertView = inflater.inflate(R.layout.functiondeatil_sign,
						parent, false);
				holder2 = new viewHolder2();
				holder2.function_apply_people = (HorizontalListView) convertView
						.findViewById(R.id.function_apply_people);
				holder2.function_call_num = (TextView) convertView
						.findViewById(R.id.function_call_num);
				holder2.function_app_num = (TextView) convertView
						.findViewById(R.id.function_app_num);
				holder2.function_flag = (ImageView) convertView
						.findViewById(R.id.function_flag);

				// Each new sign-up row gets its own applicant adapter; the field then points at
				// the newest one, and the binding below feeds it through that field.
				loginadapter = new LoginApplyPeopleAdapter(mContext);
				holder2.function_apply_people.setAdapter(loginadapter);

				holder2.applypeople_rel = (RelativeLayout) convertView
						.findViewById(R.id.applypeople_rel);
				convertView.setTag(holder2);
				break;

			case TYPE_2:
				convertView = inflater.inflate(R.layout.function_show, parent,
						false);
				holder3 = new viewHolder3();
				holder3.eventshow_list = (ListViewForScrollView) convertView
						.findViewById(R.id.eventshow_list);
				convertView.setTag(holder3);

				break;
			}
		} else {
			// Recycled rows come from the pool for this type, so the tag holds the matching holder
			// class.
			switch (type) {
			case TYPE_0:
				holder1 = (viewHolder1) convertView.getTag();
				break;
			case TYPE_1:
				holder2 = (viewHolder2) convertView.getTag();
				break;
			case TYPE_2:
				holder3 = (viewHolder3) convertView.getTag();
				break;

			}
		}
		switch (type) {
		case TYPE_0:
			// The cast needs the list entry at a code 0 position to be a FunctionItem.
			functionitem = (FunctionItem) list.get(position);
			// The listener reads the functionitem field at click time, so it opens the creator
			// profile of the item bound most recently.
			holder1.funtion_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("face",
							functionitem.getCreate_user_face());
					intent.putExtra("uid",
							functionitem.getCreate_uid());
					intent.setClass(mContext, DarenaDetailedActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			setData();
			break;
		case TYPE_1:
			// Shows the limit around the item's call_num; for example, a call_num of 20 displays
			// "限20人".
			holder2.function_call_num.setText("限" + functionitem.getCall_num()
					+ "人");
			holder2.function_app_num.setText(functionitem.getApp_num());
			// Statuses "0", "1" and "2" pick the new, begun and ended badges; any other status
			// sets no badge here.
			if (functionitem.getEvent_status().equals("0")) {
				holder2.function_flag.setBackgroundResource(R.drawable.function_new);
			} else if (functionitem.getEvent_status().equals("1")) {
				holder2.function_flag.setBackgroundResource(R.drawable.function_begin);
			} else if (functionitem.getEvent_status().equals("2")) {
				holder2.function_flag.setBackgroundResource(R.drawable.function_end);
			}

			// Passes eid exactly as setSign or showFunction stored it.
			loginadapter.setData(eventadduseritems, eid);

			holder2.function_apply_people
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

						}
					});
			// Opens the full applicant page, passing the applicant list as a Serializable together
			// with the event, viewer and creator ids.
			holder2.applypeople_rel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("eventadduseritems",
							eventadduseritems);
					bundle.putString("eid", eid);
					bundle.putString("login_uid", login_uid);
					bundle.putString("create_uid",functionitem.getCreate_uid());
					intent.putExtras(bundle);
					intent.setClass(mContext, ApplyPeopleActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
			});

			break;
		case TYPE_2:
			// A new show adapter is built on every bind. When islogin is true it is
			// LaunchEventShowAdapter with eid, otherwise ApplyEventShowAdapter with login_uid,
			// which matches where showFunction stored the id.
			if (islogin) {
				eventshowadapter = new LaunchEventShowAdapter(mContext,
						evenshowitems, eid);
				holder3.eventshow_list.setAdapter(eventshowadapter);
			} else {
				applyeventshowadapter = new ApplyEventShowAdapter(mContext,
						evenshowitems, login_uid);
				holder3.eventshow_list.setAdapter(applyeventshowadapter);

			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Binds the information row in holder1 from functionitem and rebuilds its image pager and dots
	 * from showimageurls on every call.
	 */
	private void setData() {
		// Category ids "4", "5" and "7" each choose a badge; other ids set none.
		if (functionitem.getEvent_category_id().equals("4")) {
			holder1.function_flag.setBackgroundResource(R.drawable.ico_zhan);
		} else if (functionitem.getEvent_category_id().equals("5")) {
			holder1.function_flag.setBackgroundResource(R.drawable.ico_zhuan);
		} else if (functionitem.getEvent_category_id().equals("7")) {
			holder1.function_flag.setBackgroundResource(R.drawable.ico_pai);
		}

		holder1.function_title.setText(functionitem.getTitle());
		// Any is_collect value other than "0" counts as collected.
		if (functionitem.getIs_collect().equals("0")) {
			isCollect = false;
			holder1.functin_collect.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.collect_normal));
		} else {
			isCollect = true;
			holder1.functin_collect.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.collect_press));
		}
		holder1.function_address.setText(functionitem.getAddress());
		holder1.function_start_time.setText(functionitem.getStart_time() + "~"
				+ functionitem.getEnd_time());
		holder1.funtion_money_rmb.setText(functionitem.getMoney());
		String headUrl = functionitem.getCreate_user_face();
		AppApplication.getApp().display(headUrl, holder1.funtion_head,
				R.drawable.loading);
		holder1.funtion_name.setText(functionitem.getCreate_user_name());
		holder1.function_content.setText(functionitem.getContent());

		pageViews = new ArrayList<View>();
		// Each page is a LinearLayout wrapping one center-cropped image sized to img_layout_bg's
		// layout params, so every page takes the banner's width and height as set in the layout.
		for (int i = 0; i < showimageurls.size(); i++) {
			LinearLayout layout = new LinearLayout(mContext);
			ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
					holder1.img_layout_bg.getLayoutParams().width,
					holder1.img_layout_bg.getLayoutParams().height);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(ltp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			AppApplication.getApp().display(showimageurls.get(i), imageView,
					R.drawable.loading);
			layout.addView(imageView, ltp);
			pageViews.add(layout);
		}
		imageViews = new ImageView[pageViews.size()];
		// Clearing first keeps dots from an earlier bind from piling up when the row is recycled.
		holder1.group.removeAllViews();
		// Dots are 10 by 10 pixels with a 10 pixel left margin, and the first starts focused
		// because the pager opens on page 0; for example, three URLs give three dots with only dot
		// 0 focused.
		for (int i = 0; i < showimageurls.size(); i++) {
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.setMargins(10, 0, 0, 0);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			holder1.group.addView(imageViews[i], margin);

		}
		GuidePageAdapter pageadapter = new GuidePageAdapter(mContext, pageViews);
		holder1.viewPager.setAdapter(pageadapter);
		holder1.viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		if (functionitem.getEvent_status().equals("0")) {

		}
		// When login_uid is not empty, the tap flips isCollect first and then sends "add" or
		// "cancle" for eid. Otherwise it starts LoginActicity for a result with LOGINFLAG.
		holder1.functin_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!login_uid.equals("")) {
					if (!isCollect) {
						isCollect = true;
						setCollect(eid, "add");
					} else {
						isCollect = false;
						setCollect(eid, "cancle");
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("from", "function");
					intent.setClass(mContext, LoginActicity.class);
					((FunctionDetailActivity) mContext).startActivityForResult(
							intent, LOGINFLAG);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}

	/**
	 * Keeps the indicator dots in step with the pager; only page selection is handled.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each pass re-marks the selected dot as focused and unfocuses dot i unless it is the
			// selected one, so only the selected dot ends up focused. For example, with three dots
			// and page 2 selected, dots 0 and 1 are unfocused and dot 2 is focused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}

	/**
	 * Posts the collect request for eid; type is "add" or "cancle" as passed by the collect tap,
	 * and it decides both the icon and whether the global count goes up or down.
	 */
	private void setCollect(String eid, final String type) {
		RequestParams params = new RequestParams();
		params.put("mod", "topic");
		params.put("code", "eventcollection");
		params.put("eid", eid);
		params.put("type", type);
		// A persistent cookie store built from the context is attached before each post, so the
		// request carries the stored cookies; the timeout is 30 seconds.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
		client.setCookieStore(myCookieStore);
		client.setTimeout(30000);
		client.post("https://api.example/iapi.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is shown when the request starts and cancelled in both
				// onSuccess and onFailure.
				mProgressDialog = DialogHelper.showProgressDialog(mContext);
				mProgressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mProgressDialog.cancel();
				String result = new String(responseBody);
				// The stored count is parsed before the JSON is read, so a non-numeric value
				// throws NumberFormatException here.
				int collect_event_count = Integer.valueOf(Constants.userinfo
						.getCollect_event_count());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String ret = jsonObject.getString("ret");
					// Only ret "0" changes anything. An "add" sets the pressed icon and raises the
					// count by one, for example "5" becomes "6"; any other type sets the normal
					// icon and lowers the count by one.
					if (ret.equals("0")) {
						if (type.equals("add")) {
							holder1.functin_collect
									.setImageDrawable(mContext.getResources()
											.getDrawable(R.drawable.collect_press));
							Constants.userinfo.setCollect_event_count((collect_event_count + 1)
									+ "");
						} else {
							holder1.functin_collect
									.setImageDrawable(mContext.getResources()
											.getDrawable(R.drawable.collect_normal));
							Constants.userinfo.setCollect_event_count((collect_event_count - 1)
									+ "");
						}
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and the icon and count stay unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure only a toast is shown.
				mProgressDialog.cancel();
				ToastUtil.show(mContext, R.string.network_error);
			}
		});
	}
}
