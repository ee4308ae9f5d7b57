/*
 * Tracks a downward drag that began with the list scrolled to its top and shows a pull or release
 * hint in headView while the drag lasts. When the finger lifts more than 60 dp below where it went
 * down, it runs the given refresh. downY is -1 whenever no such drag is being tracked.
 */
package com.eltetor.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.eltetor.R;

/**
 * 列表或表格在顶部时下拉超过一定距离，松开后刷新 (TotiPotentListView 与 TotiPotentGridView 共用)
 */
class PullDownHead {
	private final AbsListView list;
	private final TextView headView;
	private final int refreshDistance;
	private float downY = -1;

	PullDownHead(AbsListView list, TextView headView) {
		this.list = list;
		this.headView = headView;
		// 60 dp in pixels: at density 2 a drag must pass 120 px.
		this.refreshDistance = (int) (60 * list.getResources().getDisplayMetrics().density);
	}

	/** 跟随手势显示提示；松开时超过距离则执行 refresh。正在加载时不响应 **/
	void onTouch(MotionEvent ev, boolean loading, Runnable refresh) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !loading) {
				float dy = ev.getY() - downY;
				if (dy > 0) {
					headView.setVisibility(View.VISIBLE);
					headView.setText(dy > refreshDistance ? R.string.p2refresh_release_refresh
							: R.string.p2refresh_pull_to_refresh);
				} else {
					headView.setVisibility(View.GONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// refresh is left to show its own header, so the hint is hidden only when the drag
			// falls short.
			if (downY >= 0 && !loading) {
				if (ev.getY() - downY > refreshDistance) {
					refresh.run();
				} else {
					headView.setVisibility(View.GONE);
				}
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!loading) {
				headView.setVisibility(View.GONE);
			}
			downY = -1;
			break;
		}
	}

	private boolean isAtTop() {
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		// An empty list counts as at the top.
		return first == null || first.getTop() >= list.getPaddingTop();
	}
}
