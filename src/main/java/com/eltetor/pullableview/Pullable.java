package com.eltetor.pullableview;

/**
 * 
 * @类说明：PullToRefreshLayout 里的内容: 能否下拉刷新、上拉加载
 */
public interface Pullable {
	/** 已到顶部, 可以下拉 */
	boolean canPullDown();

	/** 已到底部, 可以上拉 */
	boolean canPullUp();
}
