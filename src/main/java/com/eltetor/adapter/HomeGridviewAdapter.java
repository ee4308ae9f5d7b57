/*
 * Fills a grid from Focus items, and each cell shows the item's title and its image loaded through
 * AppApplication.display. Cells are reused through a ViewHolder kept in the view's tag, so getView
 * looks up the two child views only when it inflates a new cell.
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
import com.eltetor.app.AppApplication;
import com.eltetor.bean.Focus;

import java.util.ArrayList;

/**
 * 
 * @类说明：首页活动分类的九宫格: 图标和分类名
 */
public class HomeGridviewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Focus> list;

	public HomeGridviewAdapter(Context context, ArrayList<Focus> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated cell needs findViewById; a recycled one already carries its
		// holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_gridview_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.home_grid_image);
			holder.title = (TextView) convertView.findViewById(R.id.home_grid_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Focus focus = list.get(position);
		holder.title.setText(focus.getTitle());
		// Runs on every bind, so a reused cell drops the previous item's picture and shows the
		// loading placeholder until the new one loads.
		AppApplication.getApp().display(focus.getImage(), holder.image, R.drawable.loading);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
	}
}
