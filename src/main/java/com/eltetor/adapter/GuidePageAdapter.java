/*
 * Pages a ViewPager through views the caller builds in advance. Each page's key object is the view
 * itself, which is why isViewFromObject compares by identity.
 */
package com.eltetor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 图片轮播的页面适配器: 每页是调用者建好的 View
 */
public class GuidePageAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<View> pageViews;

	public GuidePageAdapter(Context mContext, ArrayList<View> pageViews) {
		this.mContext = mContext;
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		// A View can have only one parent, so a page still attached elsewhere is detached first;
		// without this step addView throws IllegalStateException.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in pageViews and is reused when the page is shown
		// again.
		container.removeView((View) object);
	}
}
