/*
 * Renders a message list where each row is either a real message, with read marker, title, time
 * and body, or a placeholder row showing caller-supplied text. getView picks the form for each
 * item from its id. For real messages, the read flag picks both the marker drawable and the title
 * color. A static helper formats millisecond timestamps as dates.
 */
package com.eltetor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.bean.MessageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MessageListAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<MessageItem> messageitems;
	/**
	 * Text shown in the placeholder row, set once by the caller.
	 */
	private String message;

	public MessageListAdapter(Context context,ArrayList<MessageItem> messageitems,String message){
		this.mContext=context;
		this.messageitems=messageitems;
		this.message=message;
	}
	
	public void clear() {
		messageitems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messageitems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return messageitems.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder mHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.message_list_item, null);
			mHolder=new ViewHolder();
			mHolder.message_title=(TextView) convertView.findViewById(R.id.message_title);
			mHolder.message_time=(TextView) convertView.findViewById(R.id.message_time);
			mHolder.message_detail=(TextView) convertView.findViewById(R.id.message_detail);
			mHolder.message_isred=(ImageView) convertView.findViewById(R.id.message_isred);
			mHolder.nomessage_linear=(LinearLayout) convertView.findViewById(R.id.nomessage_linear);
			mHolder.message_item=(LinearLayout) convertView.findViewById(R.id.message_item);
			mHolder.message_nomessage=(TextView) convertView.findViewById(R.id.message_nomessage);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		
		// An item with an empty id is drawn as the placeholder: the message layout is hidden and
		// the placeholder text is shown in its place.
		if(messageitems.get(position).getId().equals("")){
			mHolder.nomessage_linear.setVisibility(View.VISIBLE);
			mHolder.message_item.setVisibility(View.GONE);
			mHolder.message_nomessage.setText(message);
		}else{
			mHolder.nomessage_linear.setVisibility(View.GONE);
			mHolder.message_item.setVisibility(View.VISIBLE);
			// is_read "1" gives the true-state icon and the contents color for the title; any
			// other value gives the plain icon and the title color. Both states set the icon and
			// the color, so a recycled row never keeps a stale read style.
			if(messageitems.get(position).getIs_read().equals("1")){
				mHolder.message_isred.setBackgroundResource(R.drawable.activity_icon_true);
				mHolder.message_title.setTextColor(mContext.getResources().getColor(R.color.darenadetailed_contents));
			}else{
				mHolder.message_isred.setBackgroundResource(R.drawable.activity_icon);
				mHolder.message_title.setTextColor(mContext.getResources().getColor(R.color.darenadetailed_title));
			}
			mHolder.message_title.setText(messageitems.get(position).getTitle());
			mHolder.message_time.setText(messageitems.get(position).getAdd_time());
			mHolder.message_detail.setText(messageitems.get(position).getContent());
		}
		
		return convertView;
	}
	
	/**
	 * Builds a new SimpleDateFormat on each call, so calls never share formatter state. For
	 * example, time 0 gives the epoch date in the device's default time zone, in a year-month-day
	 * pattern with Chinese unit characters.
	 */
	public static String getDateToString(long time) {
		Date d=new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
		}
	
	static class ViewHolder{
		TextView message_title;
		TextView message_time;
		TextView message_detail;
		ImageView message_isred;
		LinearLayout nomessage_linear;
		LinearLayout message_item;
		TextView message_nomessage;
	}
}
