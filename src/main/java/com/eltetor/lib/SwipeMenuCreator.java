/*
 * Called once for each newly built row, to fill its empty SwipeMenu.
 */
package com.eltetor.lib;

/**
 * 为列表的每一行建立侧滑菜单
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
