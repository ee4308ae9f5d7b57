package com.eltetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.DarenaUserItem;
import com.eltetor.tool.Constants;
import com.eltetor.tool.LogUtil;
import com.eltetor.ui.darena.DarenaDetailedActivity;

import java.util.List;

public class DarenaAdapter extends MyBaseAdapter {
	private LayoutInflater inflater = null;
	
	public DarenaAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}
	
	@Override
	public void setAbsListView(AbsListView absListView){
		this.absListView=absListView;
	}
	
	@Override
	public void setList(List<Object> alObjects, boolean notifyNow){
		this.alObjects.addAll(alObjects);
		Constants.darenauseritems.add(alObjects);
		if(notifyNow)notifyDataSetChanged();
	}
	
	public void clear(){
		alObjects.clear();
		Constants.darenauseritems.clear();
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
		
		ViewHolder mHolder;
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.darent_item, null);
			mHolder = new ViewHolder();
			mHolder.darena_face = (ImageView) view
					.findViewById(R.id.darena_face);
			mHolder.darena_v = (ImageView)view.findViewById(R.id.darena_v);
			mHolder.darent_nickname = (TextView) view
					.findViewById(R.id.darent_nickname);
			mHolder.darena_follow = (TextView) view
					.findViewById(R.id.darena_follow);
			mHolder.darent_province = (TextView) view
					.findViewById(R.id.darent_province);
			mHolder.darent_city = (TextView) view
					.findViewById(R.id.darent_city);
			mHolder.darent_area = (TextView) view
					.findViewById(R.id.darent_area);
			mHolder.darent_age = (TextView)view.findViewById(R.id.darent_age);
			mHolder.view = view.findViewById(R.id.view);
			
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		final DarenaUserItem darenauseritem= (DarenaUserItem) alObjects.get(position);
		String darena_face_url = darenauseritem.getFace();
		LogUtil.e("test", "darena_face_url"+darena_face_url);
		AppApplication.getApp().display(darena_face_url, mHolder.darena_face,
				R.drawable.loading);
		if(darenauseritem.getVip_grade().equals("0")){
			mHolder.darena_v.setVisibility(View.GONE);
		}else{
			mHolder.darena_v.setVisibility(View.VISIBLE);
		}
		mHolder.darent_nickname.setText(darenauseritem.getNickname());
		if(darenauseritem.getIs_follow().equals("1")){
			mHolder.darena_follow.setText("已关注");
			mHolder.darena_follow.setTextColor(mContext.getResources().getColor(R.color.title_red));
		}else{
			mHolder.darena_follow.setText("+ 关注");
			mHolder.darena_follow.setTextColor(mContext.getResources().getColor(R.color.no_attention));
		}
		
		if(darenauseritem.getProvince().equals("")){
			mHolder.darent_province.setVisibility(View.GONE);
		}else{
			mHolder.darent_province.setVisibility(View.VISIBLE);
			mHolder.darent_province.setText(darenauseritem.getProvince());
		}
		if(darenauseritem.getCity().equals("")){
			mHolder.darent_city.setVisibility(View.GONE);
		}else{
			mHolder.darent_city.setVisibility(View.VISIBLE);
			mHolder.darent_city.setText(darenauseritem.getCity());
		}
		if(!darenauseritem.getAge().equals("0")){
			mHolder.darent_age.setText(darenauseritem.getAge()+"岁");
		}else{
			mHolder.darent_age.setText("");
		}
		mHolder.view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("face", darenauseritem.getFace());
				intent.putExtra("nickname", darenauseritem.getNickname());
				intent.putExtra("is_follow", darenauseritem.getIs_follow());
				intent.putExtra("province", darenauseritem.getProvince());
				intent.putExtra("city", darenauseritem.getCity());
				intent.putExtra("area", darenauseritem.getArea());
				intent.putExtra("gender", darenauseritem.getGender());
				intent.putExtra("vip_grade", darenauseritem.getVip_grade());
				intent.putExtra("email",darenauseritem.getEmail());
				intent.putExtra("love",darenauseritem.getLove());
				intent.putExtra("speciality",darenauseritem.getSpeciality());
				intent.putExtra("age", darenauseritem.getAge());
				intent.putExtra("stature",darenauseritem.getStature());
				intent.putExtra("weight", darenauseritem.getWeight());
				intent.putExtra("uid", darenauseritem.getUid());
				intent.setClass(mContext, DarenaDetailedActivity.class);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		return view;
	}

	static class ViewHolder {
		ImageView darena_face;
		ImageView darena_v;
		TextView darent_nickname;
		TextView darena_follow;
		TextView darent_province;
		TextView darent_city;
		TextView darent_area;
		TextView darent_age;
		View view;
	}
}
