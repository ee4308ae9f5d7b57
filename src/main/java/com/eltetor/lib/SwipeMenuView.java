/*
 * Builds one horizontal button per SwipeMenuItem, using the item's width and the row's full
 * height. Clicks go to the listener with the item's index and the row position last set by the
 * adapter.
 */
package com.eltetor.lib;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 一行的侧滑菜单视图: 菜单项从左到右排开, 点击一项通知列表
 */
class SwipeMenuView extends LinearLayout implements View.OnClickListener {

	interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private SwipeMenu mMenu;
	private int mPosition;
	private OnSwipeItemClickListener mListener;

	SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		mMenu = menu;
		setOrientation(HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			addItem(items.get(i), i);
		}
	}

	private void addItem(SwipeMenuItem item, int index) {
		LinearLayout itemView = new LinearLayout(getContext());
		itemView.setGravity(Gravity.CENTER);
		itemView.setBackground(item.getBackground());
		// The index is stored as the tag so the shared onClick can tell which button was hit.
		itemView.setTag(index);
		itemView.setOnClickListener(this);
		addView(itemView, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		// An icon id of 0 leaves the button with only its background.
		if (item.getIcon() != 0) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(item.getIcon());
			itemView.addView(icon);
		}
	}

	/** 这个菜单所在行在适配器中的位置 */
	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			// With no listener set, clicks do nothing.
			mListener.onItemClick(this, mMenu, (Integer) v.getTag());
		}
	}
}
