/*
 * Lists the events the user has released, each row showing a colored status dot, title, time,
 * address, applicant count and introduction. Tapping a row opens FunctionDetailActivity for that
 * event, passing its eid and creator uid. Unlike the other adapters here, getCount and getItem
 * tolerate a null list.
 */
package com.eltetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.bean.MyReleaseItem;
import com.eltetor.ui.function.FunctionDetailActivity;

import java.util.ArrayList;

public class MyReleaseAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<MyReleaseItem> myreleases;
	
	public MyReleaseAdapter(Context mContext,
			ArrayList<MyReleaseItem> myreleases)
	{
		this.mContext = mContext;
		this.myreleases = myreleases;
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so the list view never asks getView to draw from it.
		return myreleases==null?0:myreleases.size();
	}
	
	@Override
	public Object getItem(int arg0)
	{
		// Returns null for a null or empty list instead of indexing into it.
		return myreleases!=null&&myreleases.size()!=0?myreleases.get(arg0):null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	static class ViewHolder
	{
		ImageView  myrelease_status;
		TextView myrelease_title;
		TextView  myrelease_time;
		TextView  myrelease_address;
		Button   myrelease_number;
		TextView myrelease_introduction;
		LinearLayout myreleaseitem;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.myreleaseitem, null);
			mHolder = new ViewHolder();
			mHolder.myrelease_status = (ImageView) convertView.findViewById(R.id.myrelease_status);
			mHolder.myrelease_title = (TextView) convertView.findViewById(R.id.myrelease_title);
			mHolder.myrelease_time = (TextView) convertView.findViewById(R.id.myrelease_time);
			mHolder.myrelease_address = (TextView) convertView.findViewById(R.id.myrelease_address);
			mHolder.myrelease_number = (Button)convertView.findViewById(R.id.myrelease_number);
			mHolder.myrelease_introduction = (TextView)convertView.findViewById(R.id.myrelease_introduction);
			mHolder.myreleaseitem = (LinearLayout)convertView.findViewById(R.id.myreleaseitem);
			convertView.setTag(mHolder);
		} else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Status "0" gives a black dot, "1" a blue dot, and every other value a red dot, so each
		// bind sets the dot on a recycled row.
		if(this.myreleases.get(position).getEvent_show_status().equals("0")){
			mHolder.myrelease_status.setBackgroundResource(R.drawable.black_point);
		}else if(this.myreleases.get(position).getEvent_show_status().equals("1")){
			mHolder.myrelease_status.setBackgroundResource(R.drawable.blue_point);
		}else{
			mHolder.myrelease_status.setBackgroundResource(R.drawable.red_point);
		}
		
		mHolder.myrelease_title.setText(this.myreleases.get(position).getTitle());
		mHolder.myrelease_time.setText(this.myreleases.get(position).getTime());
		mHolder.myrelease_address.setText(this.myreleases.get(position).getAddress());
		// Reads the app_num field directly; for example, app_num "3" yields 已有3人参加.
		mHolder.myrelease_number.setText("已有" + this.myreleases.get(position).app_num + "人参加");
		mHolder.myrelease_introduction.setText(this.myreleases.get(position).getContent());
		// The tap handler casts mContext to Activity for the slide transition, so the adapter must
		// be built with an Activity for a tap to succeed.
		mHolder.myreleaseitem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("eid", myreleases.get(position).getEid());
				intent.putExtra("create_uid", myreleases.get(position).getCreate_uid());
				intent.setClass(mContext, FunctionDetailActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		return convertView;
	}
}
