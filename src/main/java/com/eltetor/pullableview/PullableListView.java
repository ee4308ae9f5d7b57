/*
 * Tells PullToRefreshLayout whether the list sits exactly at its top or bottom edge. An empty list
 * allows both pulls.
 */
package com.eltetor.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 
 * @类说明：可下拉刷新、上拉加载的 ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			// Converts the last adapter position to a child index, since getChildAt counts only
			// the visible children.
			int last = getLastVisiblePosition() - getFirstVisiblePosition();
			return getChildAt(last) != null && getChildAt(last).getBottom() <= getMeasuredHeight();
		}
		return false;
	}
}
