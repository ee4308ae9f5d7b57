/*
 * Shows the events the user has joined, one row each with title, start time, address and content,
 * plus an image for the application's review state. getView reuses row views through a tagged
 * holder. It maps the item's is_pass string to one of three drawables.
 */
package com.eltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.bean.MyEventList;

import java.util.ArrayList;

public class MyJoinAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<MyEventList> myevenlists;

	public MyJoinAdapter(Context mContext, ArrayList<MyEventList> myevenlists)
	{
		this.mContext = mContext;
		this.myevenlists = myevenlists;
	}

	@Override
	public int getCount()
	{
		return this.myevenlists.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return this.myevenlists.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}


	/**
	 * Child views are found once per inflated row and kept in its tag.
	 */
	static class ViewHolder
	{
		TextView myjoin_title;
		TextView myjoin_time;
		TextView myjoin_address;
		TextView myjoin_content;
		ImageView myjoin_ispass;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder mHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.myjoinitem, null);
			mHolder = new ViewHolder();
			mHolder.myjoin_title = (TextView) convertView
					.findViewById(R.id.myjoin_title);
			mHolder.myjoin_time = (TextView) convertView
					.findViewById(R.id.myjoin_time);
			mHolder.myjoin_address = (TextView) convertView
					.findViewById(R.id.myjoin_address);
			mHolder.myjoin_content = (TextView) convertView
					.findViewById(R.id.myjoin_content);
			mHolder.myjoin_ispass = (ImageView) convertView.findViewById(R.id.myjoin_ispass);
			convertView.setTag(mHolder);
		} else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.myjoin_title.setText(this.myevenlists.get(position).getTitle());
		mHolder.myjoin_time.setText(this.myevenlists.get(position).getStart_time());
		mHolder.myjoin_address.setText(this.myevenlists.get(position).getAddress());
		mHolder.myjoin_content.setText(this.myevenlists.get(position).getContent());
		// "0" shows the wait image, "1" the agreed image and "-1" the refuse image. For any other
		// value no branch runs, so a recycled row keeps its previous image.
		String is_pass = this.myevenlists.get(position).getIs_pass();
		if(is_pass.equals("0")){
			mHolder.myjoin_ispass.setBackgroundResource(R.drawable.wait);
		}else if(is_pass.equals("1")){
			mHolder.myjoin_ispass.setBackgroundResource(R.drawable.agreed);
		}else if(is_pass.equals("-1")){
			mHolder.myjoin_ispass.setBackgroundResource(R.drawable.refuse);
		}
		return convertView;
	}
}
