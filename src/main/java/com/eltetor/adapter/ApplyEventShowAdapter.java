/*
 * Builds the rows of a list of image posts shown inside FunctionDetailActivity. Each row shows the
 * poster's avatar, nickname and time, plus a non-scrolling grid of the post's images. Only on rows
 * posted by the signed-in user (login_uid) does it also show a review badge and a refusal reason.
 * Tapping a grid image opens ImagePagerActivity on all of that row's original images, starting at
 * the tapped one. Tapping the avatar opens DarenaDetailedActivity for that poster. The list passed
 * to the constructor is read in place, so changes to it appear on the next redraw.
 */
package com.eltetor.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.EventShowItem;
import com.eltetor.ui.darena.DarenaDetailedActivity;
import com.eltetor.ui.function.FunctionDetailActivity;
import com.eltetor.ui.photoshow.ImagePagerActivity;
import com.eltetor.view.NoScrollGridView;
import com.eltetor.view.RoundImageView;

import java.util.ArrayList;

public class ApplyEventShowAdapter extends BaseAdapter{
	private FunctionDetailActivity mContext;
	private ArrayList<EventShowItem> eventshowitems =null;
	private String login_uid="";
	/**
	 * Shared by all rows. Each getView call replaces it, so after a layout pass it holds the URLs
	 * of the last row drawn, while each row's grid adapter keeps the list that existed when that
	 * row was bound.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * The list is kept by reference. login_uid is compared with each row's uid to decide whose
	 * review results are shown.
	 */
	public ApplyEventShowAdapter(FunctionDetailActivity mContext , ArrayList<EventShowItem> eventshowitems,String login_uid){
		this.mContext = mContext;
		this.eventshowitems =eventshowitems;
		this.login_uid = login_uid;
	}
	@Override
	public int getCount() {
		return eventshowitems.size();
	}

	@Override
	public Object getItem(int position) {
		return eventshowitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View view = convertView;
		// A fresh list per call means the grid adapter built below gets only this row's URLs, not
		// ones added while binding earlier rows.
		imageUrls = new ArrayList<String>();
		// A layout is inflated only when there is no recycled view. Recycled views carry their
		// ViewHolder in the tag, so findViewById runs once per view.
		if(view == null)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.applyeventshowlistitem, null);
			mHolder = new ViewHolder();
			mHolder.event_head = (RoundImageView)view.findViewById(R.id.event_head);
			mHolder.event_name = (TextView)view.findViewById(R.id.event_name);
			mHolder.event_time = (TextView)view.findViewById(R.id.event_time);
			mHolder.event_gridview = (NoScrollGridView)view.findViewById(R.id.event_gridview);
			mHolder.result = (ImageView) view.findViewById(R.id.result);
			mHolder.refused_result_linear = (LinearLayout) view.findViewById(R.id.refused_result_linear);
			mHolder.refused_result = (TextView) view.findViewById(R.id.refused_result);
			view.setTag(mHolder);
		}else
		{
			mHolder = (ViewHolder)view.getTag();
		}
		String face = eventshowitems.get(position).getUserface();
		AppApplication.getApp().display(face, mHolder.event_head,R.drawable.loading);
		// The badge and reason are cleared before the owner check because a recycled view may
		// still show the previous row's result. Rows posted by other users keep this cleared
		// state.
		mHolder.result.setBackgroundResource(0);
		mHolder.refused_result_linear.setVisibility(View.GONE);
		if(eventshowitems.get(position).getUid().equals(login_uid))//只有登录人的活动晒图，才可能被拒绝显示结果，其他人看不到
		{
			// Only "1" (approved badge) and "2" (refused badge) set a drawable. "0" and any other
			// value show no badge.
			if(!eventshowitems.get(position).getCheck_status().equals("0")){// 被拒绝或通过时显示结果
				if(eventshowitems.get(position).getCheck_status().equals("1"))//通过
				{
					mHolder.result.setBackgroundResource(R.drawable.function_finish);
				}else if(eventshowitems.get(position).getCheck_status().equals("2"))//拒绝
				{
					mHolder.result.setBackgroundResource(R.drawable.function_refused);
				}
			}
			// The reason is shown whenever it is non-empty, whatever the status. For example,
			// status "1" with reason "x" shows both the approved badge and "原因：x".
			if(eventshowitems.get(position).getReason() == null || eventshowitems.get(position).getReason().equals("")){// 被拒绝时显示拒绝理由
				mHolder.refused_result_linear.setVisibility(View.GONE);
			}else{
				mHolder.refused_result_linear.setVisibility(View.VISIBLE);
				mHolder.refused_result.setText("原因："+eventshowitems.get(position).getReason());
			}
		}
		mHolder.event_name.setText(eventshowitems.get(position).getNickname());
		mHolder.event_time.setText(eventshowitems.get(position).getDatetime());
		// Original image URLs are added in list order, so grid position n maps to image n. A post
		// with 3 images gives a 3-item grid.
		for(int i=0;i<eventshowitems.get(position).getImages().size();i++)
		{
			imageUrls.add(eventshowitems.get(position).getImages().get(i).getImage_original());
		}
		EventShowGridviewAdapter adapter = new EventShowGridviewAdapter(imageUrls,mContext);
		mHolder.event_gridview.setAdapter(adapter);
		mHolder.event_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list is rebuilt from this row's item at click time because the shared field
				// may by then hold another row's URLs. arg2, the tapped grid position, becomes the
				// pager's start index.
				imageUrls = new ArrayList<String>();
				for(int i=0;i<eventshowitems.get(position).getImages().size();i++)
				{
					imageUrls.add(eventshowitems.get(position).getImages().get(i).getImage_original());
				}
				imageBrower(arg2,imageUrls);
			}
		});
		// The listener is set again on every bind so the captured position matches the row the
		// recycled view now shows.
		mHolder.event_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("face", eventshowitems.get(position).getUserface());
				intent.putExtra("uid", eventshowitems.get(position).getUid());
				intent.setClass(mContext, DarenaDetailedActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		return view;
	}
	
	/**
	 * Passes the URL list as "image_urls" and the start index as "image_index". The transition
	 * call works because mContext is typed as the activity.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
	
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls",urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	/**
	 * Caches the child views of one row layout so recycled rows skip repeated lookups.
	 */
	static class ViewHolder
	{
		RoundImageView event_head;
		TextView event_name;
		TextView event_time; 
		NoScrollGridView event_gridview;
		ImageView result;
		LinearLayout refused_result_linear;
		TextView refused_result;
	}
}
