/*
 * Shows one image URL per grid cell and loads each one through AppApplication.display with a
 * loading placeholder. The URL list is held by reference, so the caller's later changes appear
 * after a data-set refresh.
 */
package com.eltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;

import java.util.ArrayList;

/**
 * 活动秀图片九宫格适配器, 每格一张网络图片
 */
public class EventShowGridviewAdapter extends BaseAdapter {
	private ArrayList<String> imageUrls;
	private Context mContext;

	public EventShowGridviewAdapter(ArrayList<String> imageUrls, Context mContext) {
		this.imageUrls = imageUrls;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv_image;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.eventshowgridviewitem, parent, false);
			iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			// The tag holds the ImageView itself rather than a holder, because a cell has only
			// this one view to reuse.
			convertView.setTag(iv_image);
		} else {
			iv_image = (ImageView) convertView.getTag();
		}
		// Runs on every bind, so a recycled cell gets the new URL and shows the placeholder until
		// that image arrives.
		AppApplication.getApp().display(imageUrls.get(position), iv_image,
				R.drawable.loading);
		return convertView;
	}
}
