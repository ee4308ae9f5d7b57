/*
 * Feeds a category list from a list of DarenaListItem, drawing each row's name and painting one
 * row, the one at selectedPosition, in highlight colours. The caller sets the selection with
 * setSelectedPosition and must then ask the list to redraw, because the setter only stores the
 * index.
 */
package com.eltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.bean.DarenaListItem;

import java.util.ArrayList;

/**
 * 
 * @类说明：达人左侧分类列表，选中的一项高亮
 */
public class DarenaListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DarenaListItem> darenalistitems;
	/**
	 * -1 matches no row, since positions start at 0, so nothing is highlighted until a selection
	 * is set.
	 */
	private int selectedPosition = -1;

	public DarenaListAdapter(Context mContext, ArrayList<DarenaListItem> darenalistitems) {
		this.mContext = mContext;
		this.darenalistitems = darenalistitems;
	}

	/**
	 * Stores the index without calling notifyDataSetChanged, so rows repaint only on the next
	 * getView pass; call notifyDataSetChanged after this.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return darenalistitems.size();
	}

	@Override
	public Object getItem(int position) {
		return darenalistitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.darenalistitem, null);
			mHolder = new ViewHolder();
			mHolder.darena_list_item = view.findViewById(R.id.darena_list_item);
			mHolder.darena_list_title = (TextView) view.findViewById(R.id.darena_list_title);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		mHolder.darena_list_title.setText(darenalistitems.get(position).getName());
		// Both branches set the background and text colour because a recycled row may still carry
		// the highlight of the row it showed before; with selection 2, a view reused for row 5 is
		// reset to the plain colours here.
		if (position == selectedPosition) {
			mHolder.darena_list_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			mHolder.darena_list_title.setTextColor(mContext.getResources().getColor(R.color.title_red));
		} else {
			mHolder.darena_list_item.setBackgroundColor(mContext.getResources().getColor(R.color.darena_list_bg));
			mHolder.darena_list_title.setTextColor(mContext.getResources().getColor(R.color.darena_list_text));
		}
		return view;
	}

	static class ViewHolder {
		View darena_list_item;
		TextView darena_list_title;
	}
}
