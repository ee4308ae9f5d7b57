/*
 * Lists cities under group headers, with one highlighted choice and text filtering. getView shows
 * a city's header only on the first row whose group key starts with the same character, found by
 * scanning the shown list. It highlights the row at the index given to selectItem. getFilter
 * returns one cached filter that searches the list the adapter was built with and, on publish,
 * makes the matches the shown list.
 */
package com.eltetor.adapter;

import android.annotation.SuppressLint;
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
import com.eltetor.bean.City;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	/**
	 * Rows currently shown. This starts as the same list as mAllCities and is replaced by each
	 * filter result.
	 */
	private ArrayList<City> mResultCities;
	private ArrayList<City> mAllCities;
	/**
	 * Index into the shown rows, where -1 means nothing is highlighted. The index is kept as it is
	 * when a filter changes the rows.
	 */
	private int current = -1;
	private CityFilter filter;

	public CityAdapter(Context context, ArrayList<City> cities) {
		mContext = context;
		mResultCities = cities;
		mAllCities = cities;
	}

	@Override
	public int getCount() {
		return mResultCities.size();
	}

	@Override
	public Object getItem(int position) {
		return mResultCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void selectItem(int position) {
		current = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_city_item, null);
			viewHolder = new ViewHolder();
			viewHolder.group_title = (TextView) convertView.findViewById(R.id.group_title);
			viewHolder.column_title = (TextView) convertView.findViewById(R.id.column_title);
			viewHolder.city_select = (ImageView) convertView.findViewById(R.id.city_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		City city = mResultCities.get(position);
		String name = city.getCityname();
		viewHolder.column_title.setText(name);
		
		// If rows 3 to 5 have types starting with 'B', each gets section 66 and
		// getPositionForSection returns 3, so only row 3 shows the header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.group_title.setVisibility(View.VISIBLE);
			viewHolder.group_title.setText(city.getType());
		} else {
			viewHolder.group_title.setVisibility(View.GONE);
		}
		
		if (position == current) {
			viewHolder.column_title.setTextColor(mContext.getResources().getColor(R.color.my_text_red_colour));
			viewHolder.city_select.setVisibility(View.VISIBLE);
		} else {
			viewHolder.column_title.setTextColor(mContext.getResources().getColor(R.color.function_text));
			viewHolder.city_select.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	static class ViewHolder {
		TextView group_title;
		TextView column_title;
		ImageView city_select;
	}
	
	/**
	 * 提取该位置城市分类的首字母
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code, so 'B' gives 66, which getPositionForSection compares with
		// an upper-cased first character.
		return mResultCities.get(position).getType().charAt(0);
	}

	@SuppressLint("DefaultLocale") public int getPositionForSection(int section) {
		// A linear scan over the shown rows, so headers follow the filtered list. It returns -1
		// when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mResultCities.get(i).getType();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;

	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// The filter is built once with the list shown at that moment, and later calls reuse
			// the same filter and the same source list.
			filter = new CityFilter(mResultCities);
		}
		return filter;
	}

	private class CityFilter extends Filter {

		private ArrayList<City> original;

		public CityFilter(ArrayList<City> list) {
			original = list;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Only the search term is upper-cased. Types and names are matched as stored, as
			// substrings.
			String filter = constraint.toString().toUpperCase();
			FilterResults results = new FilterResults();
			ArrayList<City> cities = new ArrayList<City>();

			// 总是在全部城市中查找; 空的搜索词保留全部城市 (indexOf("") 为 0)
			if (original == null || original.size() == 0) {
				// An empty or null source falls back to the full city list.
				results.values = mAllCities;
				results.count = mAllCities.size();
			} else {
				for (City city : original) {
					if (city.getType().indexOf(filter) > -1 || city.getCityname().indexOf(filter) > -1) {
						cities.add(city);
					}
				}
				results.values = cities;
				results.count = cities.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter delivers results on the UI thread, and the result list becomes the shown
			// list.
			mResultCities = (ArrayList<City>) results.values;
			notifyDataSetChanged();
		}
	}
}
