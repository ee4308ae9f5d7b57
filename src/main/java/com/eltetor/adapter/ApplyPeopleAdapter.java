/*
 * Builds the rows of a list of people who applied to an event, showing each applicant's avatar,
 * nickname and application time. A review status (agreed, pending or refused) appears only on the
 * row whose uid equals the signed-in user's uid; other rows hide it. Tapping an avatar opens
 * DarenaDetailedActivity with that person's face and uid. The context must be an Activity because
 * the avatar handler casts it to run the transition animation.
 */
package com.eltetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.EventadduserItem;
import com.eltetor.tool.LogUtil;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.view.RoundImageView;

import java.util.ArrayList;

public class ApplyPeopleAdapter extends BaseAdapter
{
	private String login_uid = "";
	private Context mContext;
	private ArrayList<EventadduserItem> eventadduseritems = null;
	/**
	 * The list is kept by reference, so later changes to it appear on the next redraw. The context
	 * must be an Activity for the cast in the avatar click handler.
	 */
	public ApplyPeopleAdapter(Context mContext,ArrayList<EventadduserItem> eventadduseritems,String login_uid)
	{
		this.mContext = mContext;
		this.eventadduseritems = eventadduseritems;
		this.login_uid = login_uid;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View view = convertView;
		if(view == null)
		{
			// Inflated only when no recycled view is supplied. The holder stored in the tag saves
			// repeated findViewById calls.
			view = LayoutInflater.from(mContext).inflate(R.layout.applepeople, null);
			mHolder = new ViewHolder();
			mHolder.apple_head = (RoundImageView)view.findViewById(R.id.apple_head);
			mHolder.apple_name = (TextView)view.findViewById(R.id.apple_name);
			mHolder.apple_time = (TextView)view.findViewById(R.id.apple_time);
			mHolder.agree_or_refuse = (LinearLayout)view.findViewById(R.id.agree_or_refuse);
			mHolder.agree_result = (TextView)view.findViewById(R.id.agree_result);
			view.setTag(mHolder);
		}else
		{
			mHolder = (ViewHolder)view.getTag();
		}
		String apply_head_url = eventadduseritems.get(position).getUserface();
		AppApplication.getApp().display(apply_head_url, mHolder.apple_head,R.drawable.loading);
		mHolder.apple_name.setText(eventadduseritems.get(position).getNickname());
		mHolder.apple_time.setText(eventadduseritems.get(position).getAdd_time());
		// The comparison starts from login_uid, so a row with a null uid takes the hidden branch
		// rather than failing here.
		if(this.login_uid.equals(eventadduseritems.get(position).getUid())){//只有登录人的报名列表，才显示结果，其他人看不到
			mHolder.agree_result.setVisibility(View.VISIBLE);//同意状态显示，否则隐藏状态
			// The color is reset to red on every bind because the "-1" branch switches it to the
			// content color, and a recycled view would otherwise keep that color for an agreed or
			// pending row.
			mHolder.agree_result.setTextColor(mContext.getResources().getColor(R.color.title_red));
			// "1" shows 已同意 and "0" shows 待审核. Any other value leaves the text as it was before
			// this bind.
			if(eventadduseritems.get(position).getCheck().equals("1"))//已同意
			{
				mHolder.agree_result.setText("已同意");
			}else if(eventadduseritems.get(position).getCheck().equals("0"))//待审核
			{
				mHolder.agree_result.setText("待审核");
			}else if(eventadduseritems.get(position).getCheck().equals("-1"))//拒绝
			{
				mHolder.agree_result.setTextColor(mContext.getResources().getColor(R.color.darenadetailed_contents));
				mHolder.agree_result.setText("已拒绝");
			}
		}else{
			// Other users' rows hide the status entirely, so the recycled view shows no leftover
			// text.
			mHolder.agree_result.setVisibility(View.GONE);
		}
		// Logs the applicant's uid next to the signed-in uid on every bind.
		LogUtil.e("test", "报名人--"+eventadduseritems.get(position).getUid()+"登录人---"+this.login_uid);
		// Set on every bind so the captured position matches the item now shown in a recycled
		// view.
		mHolder.apple_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("face", eventadduseritems.get(position).getUserface());
				intent.putExtra("uid", eventadduseritems.get(position).getUid());
				intent.setClass(mContext, DarenaDetailedActivity.class);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		return view;
	}
	static class ViewHolder
	{
		RoundImageView apple_head;
		TextView apple_name;
		TextView apple_time;
		LinearLayout agree_or_refuse;
		TextView agree_result;
	}
}
