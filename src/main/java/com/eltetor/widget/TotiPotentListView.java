/*
 * Combines a LoadMoreListView with a pull-down hint to page data from ICommViewListener. Refreshes
 * from initData or the pull gesture, and load-more requests from the list, all go through load,
 * which starts the shared PageFetcher. onPage runs on the main thread, clears loading, tells the
 * list whether to offer more, and hands the page to the owner. A refresh may overtake a running
 * load, and the fetcher then drops that load's reply.
 */
package com.eltetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.eltetor.R;

/**
 * 
 * @类说明：动态的ListView（下拉刷新，上拉加载更多），数据在后台线程中通过ICommViewListener获取
 */
public class TotiPotentListView extends LinearLayout implements LoadMoreListView.OnLoadMoreListener {

	/** 数据回调 **/
	public interface ICommViewListener {
		/** 在后台线程中获取第page页数据 **/
		List<Object> doInBackGround(int CurrentPage);

		/** 在UI线程中返回一页数据 **/
		void callBackListData(List<Object> list);

		/** 下拉刷新，在返回第一页数据前调用 **/
		void onHeadRefresh();
	}

	private ICommViewListener commViewListener;
	private LoadMoreListView loadMoreListView;
	private TextView headView;
	/** 当前页 **/
	private int currentPage = 1;
	/** 驱动方式：0 下拉刷新和加载更多 **/
	private int listViewDriver = 0;
	private boolean loading = false;
	private PullDownHead pullDownHead;

	public TotiPotentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.list_loadmore_pulltorefresh, this, true);
		headView = (TextView) findViewById(R.id.head_tipsTextView);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.loadmore_list);
		loadMoreListView.setOnLoadMoreListener(this);
		pullDownHead = new PullDownHead(loadMoreListView, headView);
	}

	public void setCommViewListener(ICommViewListener commViewListener) {
		this.commViewListener = commViewListener;
	}

	public LoadMoreListView getLoadMoreListView() {
		return loadMoreListView;
	}

	/**
	 * Any value other than 0 turns the pull-down gesture off in dispatchTouchEvent.
	 */
	public void setListViewDriver(int listViewDriver) {
		this.listViewDriver = listViewDriver;
	}

	/** 加载第一页（刷新） **/
	public void initData() {
		currentPage = 1;
		load(1, true);
	}

	@Override
	public void onLoadMore() {
		load(currentPage + 1, false);
	}

	private void load(final int page, final boolean refresh) {
		if (commViewListener == null) {
			return;
		}
		// Paging during a load is ignored, but a refresh goes ahead.
		if (loading && !refresh) {
			return;
		}
		loading = true;
		// The footer shows its loading text and ignores taps until onPage.
		loadMoreListView.setLoadState(true, false);
		if (refresh) {
			headView.setVisibility(View.VISIBLE);
			headView.setText(R.string.p2refresh_doing_head_refresh);
		}
		fetcher.start(page);
	}

	/** 只有刷新时加载第1页 **/
	private final PageFetcher fetcher = new PageFetcher() {
		@Override
		List<Object> fetch(int page) {
			return commViewListener.doInBackGround(page);
		}

		@Override
		void onPage(int page, List<Object> list) {
			loading = false;
			headView.setVisibility(View.GONE);
			// Any non-empty page keeps the footer offering more; an empty one hides it.
			loadMoreListView.setLoadState(false, list.size() > 0);
			// Page 1 is always delivered, even when empty, and after onHeadRefresh, so the owner
			// can clear the old rows.
			if (page == 1) {
				commViewListener.onHeadRefresh();
				currentPage = 1;
				commViewListener.callBackListData(list);
			} else if (list.size() > 0) {
				//后面的页没有数据时不再回调，已显示的数据保留
				currentPage = page;
				commViewListener.callBackListData(list);
			}
		}
	};

	/** 下拉松开后刷新 **/
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			initData();
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (listViewDriver == 0) {
			// The gesture is observed before the list gets the event, so scrolling still works.
			pullDownHead.onTouch(ev, loading, refresh);
		}
		return super.dispatchTouchEvent(ev);
	}
}
