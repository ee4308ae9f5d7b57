/*
 * SwipeMenuView reads these settings once, when it builds a row's buttons, so changing an item
 * later does not affect rows already built.
 */
package com.eltetor.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一项: 背景、宽度(px)和图标
 */
public class SwipeMenuItem {
	private Context mContext;
	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		// The default width of 0 gives a button with no width. A menu made only of such buttons
		// measures 0 and cannot be swiped open.
		this.width = width;
	}

	/** 图标资源id, 0 为没有图标 */
	public int getIcon() {
		return icon;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}
}
