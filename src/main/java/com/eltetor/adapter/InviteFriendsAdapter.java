/*
 * Keeps every friend fetched so far in alllist and shows in list only those that match the last
 * search text. Each row shows a face, a nickname and a select mark taken from is_Select. setList
 * appends a fetched page and reapplies the remembered search, and getFilter runs a new search and
 * stores its text in filterText, so later pages are filtered the same way. clear empties both
 * lists before a reload.
 */
package com.eltetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.R;
import com.eltetor.app.AppApplication;
import com.eltetor.bean.DarenaUserItem;

import java.util.ArrayList;

/**
 * 
 * @类说明：邀请好友列表（我关注的人），可搜索，可多选（is_Select 为 "1" 时选中）
 */
public class InviteFriendsAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	/** 已取到的全部好友 */
	private ArrayList<Object> alllist = new ArrayList<Object>();
	/** 显示中的好友（搜索的结果） */
	private ArrayList<Object> list = new ArrayList<Object>();
	/**
	 * Last trimmed search text; an empty text matches everyone.
	 */
	private String filterText = "";

	public InviteFriendsAdapter(Context context) {
		this.mContext = context;
	}

	/** 显示中的好友, 与列表的行一一对应 */
	public ArrayList<Object> getlist() {
		return list;
	}

	/** 已取到的全部好友(各页, 不论搜索) */
	public ArrayList<Object> getAlllist() {
		return alllist;
	}

	/** 选中状态改变后刷新 */
	public void setSelect(ArrayList<Object> list) {
		// Replaces the shown list with the caller's list as given and leaves alllist untouched, so
		// selection changes must be made on the same DarenaUserItem objects if they are to survive
		// the next search.
		this.list = list;
		notifyDataSetChanged();
	}

	public void clear() {
		alllist.clear();
		// list gets a new object, so a list returned earlier by getlist is no longer the one
		// shown.
		list = new ArrayList<Object>();
		notifyDataSetChanged();
	}

	/** 加上新取到的一页 */
	public void setList(ArrayList<Object> items) {
		alllist.addAll(items);
		// Rebuilds the shown list from all pages with the last search. With search "An" and rows
		// Anna and Bob, a new page holding Andy makes the shown list Anna, Andy.
		list = match(alllist, filterText);
		notifyDataSetChanged();
	}

	/** 昵称或用户名含有 text 的好友 */
	private static ArrayList<Object> match(ArrayList<Object> items, String text) {
		ArrayList<Object> result = new ArrayList<Object>();
		for (Object o : items) {
			DarenaUserItem user = (DarenaUserItem) o;
			// An empty text keeps every user; otherwise String.contains is case-sensitive, so "an"
			// does not match "Anna".
			if (text.length() == 0 || user.getNickname().contains(text)
					|| user.getUsername().contains(text)) {
				result.add(user);
			}
		}
		return result;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// performFiltering runs on a worker thread, so it matches against a snapshot of
				// alllist rather than the list that setList may be appending to.
				ArrayList<Object> found = match(new ArrayList<Object>(alllist),
						constraint == null ? "" : constraint.toString().trim());
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread; the text is trimmed the same way as in performFiltering,
				// so setList repeats exactly this search.
				filterText = constraint == null ? "" : constraint.toString().trim();
				list = (ArrayList<Object>) results.values;
				notifyDataSetChanged();
			}
		};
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
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invite_item, null);
			mHolder = new ViewHolder();
			mHolder.invite_item_face = (ImageView) convertView.findViewById(R.id.invite_item_face);
			mHolder.invite_item_name = (TextView) convertView.findViewById(R.id.invite_item_name);
			mHolder.invite_item_select = (ImageView) convertView.findViewById(R.id.invite_item_select);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		DarenaUserItem user = (DarenaUserItem) list.get(position);
		AppApplication.getApp().display(user.getFace(), mHolder.invite_item_face, R.drawable.user);
		mHolder.invite_item_name.setText(user.getNickname());
		// Only "1" shows the selected mark; any other value shows the unselected one.
		if (user.getIs_Select().equals("1")) {
			mHolder.invite_item_select.setImageResource(R.drawable.m_picture_selected);
		} else {
			mHolder.invite_item_select.setImageResource(R.drawable.m_picture_unselected);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView invite_item_face;
		TextView invite_item_name;
		ImageView invite_item_select;
	}
}
