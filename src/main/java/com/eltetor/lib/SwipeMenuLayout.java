/*
 * Places a row's content and its SwipeMenuView side by side: the content fills the row width and
 * the menu sits just past the right edge. Scrolling the whole group left by mOffset pixels reveals
 * the menu. SwipeMenuListView calls onSwipeStart, then onSwipe repeatedly, then onSwipeEnd.
 */
package com.eltetor.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 列表的一行: 左边是原来的内容, 右边藏着侧滑菜单; 向左滑动时内容左移, 露出菜单
 */
class SwipeMenuLayout extends ViewGroup {

	private View mContentView;
	private SwipeMenuView mMenuView;
	/** 菜单露出的宽度 */
	private int mOffset;
	/**
	 * Holds the offset from when the finger went down, so onSwipe applies the total finger
	 * movement rather than per-event steps.
	 */
	private int mDownOffset;

	SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
		super(contentView.getContext());
		mMenuView = menuView;
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(menuView);
		setContentView(contentView);
	}

	View getContentView() {
		return mContentView;
	}

	/** 适配器给了新的内容视图时换上 */
	void setContentView(View contentView) {
		if (contentView == mContentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	SwipeMenuView getMenuView() {
		return mMenuView;
	}

	boolean hasMenu() {
		return mMenuView.getChildCount() > 0;
	}

	boolean isOpen() {
		return mOffset > 0;
	}

	void onSwipeStart() {
		mDownOffset = mOffset;
	}

	/** dx: 按下后手指横向移动的距离, 向左为负 */
	void onSwipe(int dx) {
		// For example, with the menu open at 200, a finger moving 80 to the right (dx=80) gives
		// 120.
		setOffset(mDownOffset - dx);
	}

	/** 松手: 露出一半以上就打开, 否则关上. 返回是否打开 */
	boolean onSwipeEnd() {
		// With a 200 px menu, an offset of 120 opens it (240 > 200) and an offset of 100 closes it
		// (200 is not greater).
		if (mOffset * 2 > mMenuView.getMeasuredWidth()) {
			openMenu();
		} else {
			closeMenu();
		}
		return isOpen();
	}

	void openMenu() {
		setOffset(mMenuView.getMeasuredWidth());
	}

	void closeMenu() {
		setOffset(0);
	}

	private void setOffset(int offset) {
		// Clamped to 0..menu width, so the content never scrolls right or past the menu.
		mOffset = Math.max(0, Math.min(offset, mMenuView.getMeasuredWidth()));
		scrollTo(mOffset, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureChild(mContentView, widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mContentView.getMeasuredHeight();
		// The menu gets no width limit, so its width is the sum of its item widths, and its height
		// is forced to the content's height.
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), b - t);
	}
}
