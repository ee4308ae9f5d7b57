/*
 * Shows each PersonalShow's full image, not its thumb, in a grid cell, loaded through
 * AppApplication.display with a loading placeholder. No holder is kept, so the ImageView is found
 * again on every bind.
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
import com.eltetor.bean.PersonalShow;

import java.util.ArrayList;

/**
 * 
 * @类说明：个人秀图片表格（不滚动的GridView）
 */
public class NoScrollGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PersonalShow> personalshows;

	public NoScrollGridAdapter(Context mContext, ArrayList<PersonalShow> personalshows) {
		this.mContext = mContext;
		this.personalshows = personalshows;
	}

	@Override
	public int getCount() {
		return personalshows.size();
	}

	@Override
	public Object getItem(int position) {
		return personalshows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Passing parent with attachToRoot false gives the cell the layout parameters from the
			// item layout without adding it to the grid; the grid adds it itself.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, parent, false);
		}
		// Looked up on every call because nothing is stored in the tag; each bind pays a tree
		// search but needs no extra state.
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
		AppApplication.getApp().display(personalshows.get(position).getImage(), imageView,
				R.drawable.loading);
		return view;
	}
}
