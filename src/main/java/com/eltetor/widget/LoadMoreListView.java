/*
 * Adds a non-selectable footer to a ListView and reports "load more" either when the footer text
 * is clicked or when scrolling stops with the footer as the last visible row. The owner keeps the
 * footer in step through setLoadState. loadMore fires the listener only when nothing is loading,
 * more pages exist and a listener is set, so repeated taps or scrolls during a load are ignored.
 */
package com.eltetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.R;

/**
 * 
 * @类说明：底部带“加载更多”的ListView，滑到底部或点击底部时加载下一页
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	/** 加载更多的回调 **/
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private View footerView;
	private TextView loadMoreText;
	private OnLoadMoreListener onLoadMoreListener;
	/** 是否还有下一页 **/
	private boolean hasMore = false;
	/** 是否正在加载 **/
	private boolean loading = false;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.load_more, null);
		loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
		loadMoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Both flags start false, so showFooter hides the text until setLoadState reports more.
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
		showFooter();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/** 设置加载状态：loading 正在加载，hasMore 是否还有下一页 **/
	public void setLoadState(boolean loading, boolean hasMore) {
		this.loading = loading;
		this.hasMore = hasMore;
		showFooter();
	}

	/**
	 * Loading takes priority over hasMore; with neither set, the footer text is GONE.
	 */
	private void showFooter() {
		if (loading) {
			loadMoreText.setVisibility(View.VISIBLE);
			loadMoreText.setText(R.string.p2refresh_doing_end_refresh);
		} else if (hasMore) {
			loadMoreText.setVisibility(View.VISIBLE);
			loadMoreText.setText(R.string.p2refresh_end_click_load_more);
		} else {
			loadMoreText.setVisibility(View.GONE);
		}
	}

	private void loadMore() {
		if (!loading && hasMore && onLoadMoreListener != null) {
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滑到底部自动加载下一页
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
