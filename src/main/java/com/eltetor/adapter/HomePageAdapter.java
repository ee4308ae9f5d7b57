/*
 * Drives a looping banner pager: setdata supplies the page views and a parallel list of focus
 * entries, and data supplies the categories that event_list banners look up. Positions wrap onto
 * the page list by modulo. A tap on a page reads the focus entry at the same index to pick a
 * destination: the event detail screen, or the home screen opened at the matching category.
 */
package com.eltetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eltetor.R;
import com.eltetor.bean.Focus;
import com.eltetor.ui.HomeActivty;
import com.eltetor.ui.function.FunctionDetailActivity;

import java.util.ArrayList;

public class HomePageAdapter extends PagerAdapter {

	private ArrayList<View> mpageViews;
	private Context mContext;
	private ArrayList<Focus> focus;
	private ArrayList<Focus> list_category;

	public HomePageAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * focus must be at least as long as mpageViews, because each page index is also used to read
	 * focus.
	 */
	public void setdata(ArrayList<View> mpageViews, ArrayList<Focus> focus) {
		this.mpageViews = mpageViews;
		this.focus = focus;
	}

	public void data(ArrayList<Focus> list_category) {
		this.list_category = list_category;
	}

	// Practically endless paging; positions wrap around the page list.
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {

		return super.getItemPosition(object);
	}

	/**
	 * Removes the view at the wrapped index, the same view instantiateItem added for this
	 * position.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mpageViews.get(position
				% mpageViews.size()));
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// Wraps the position onto the page list; with three views, position 7 gives index 1.
		final int i = position % mpageViews.size();
		View view = mpageViews.get(i);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (focus.get(i).getTargetpage().equals("event_show")) {
					Intent intent = new Intent();
					intent.putExtra("eid", focus.get(i).getIdentifier());
					intent.setClass(mContext, FunctionDetailActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				} else if (focus.get(i).getTargetpage().equals("event_list")) {
					// 打开与焦点图标识相同的分类, position 为该分类的序号 j
					for (int j = 0; j < list_category.size(); j++) {
						if (focus.get(i).getIdentifier()
								.equals(list_category.get(j).getIdentifier())) {
							Intent intent = new Intent();
							intent.putExtra("date_fromt", "");
							intent.putExtra("position", j + "");
							intent.setClass(mContext, HomeActivty.class);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.in_from_right, R.anim.out_to_left);
						}
					}
				} else if (focus.get(i).getTargetpage().equals("web_url")) {

				} else if (focus.get(i).getTargetpage().equals("gold_list")) {

				} else if (focus.get(i).getTargetpage().equals("gold_show")) {

				} else if (focus.get(i).getTargetpage().equals("brand_list")) {

				} else if (focus.get(i).getTargetpage().equals("brand_show")) {

				}
			}
		});
		// One View backs every position with the same remainder, so it may still be attached when
		// it is requested again. The exception addView throws in that case is swallowed, and the
		// view is returned either way.
		try {
			((ViewPager) container).addView(mpageViews.get(position
					% mpageViews.size()), 0);
		} catch (Exception e) {
		}
		return mpageViews.get(position % mpageViews.size());
	}

}
