/*
 * Wraps a GridView with a top hint and a bottom load-more button, and pages data through
 * ICommViewListener. initData, a pull-down past the threshold, a footer tap, or scrolling to the
 * last cell all go through load. load marks loading, updates the footer and header, and starts the
 * shared PageFetcher. Its onPage runs on the main thread, clears loading, records the page and
 * decides from the page's size whether another page exists. A refresh may start while a load is
 * running; the fetcher then drops the earlier reply.
 */
package com.eltetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.eltetor.R;

/**
 * 
 * @类说明：动态的GridView（下拉刷新，上拉加载更多），数据在后台线程中通过ICommViewListener获取
 */
public class TotiPotentGridView extends LinearLayout implements AbsListView.OnScrollListener {

	/** 数据回调 **/
	public interface ICommViewListener {
		/** 在后台线程中获取第page页数据 **/
		List<Object> doInBackGround(int CurrentPage);

		/** 在UI线程中返回一页数据（每次加载都回调，没有数据时为空列表） **/
		void callBackListData(List<Object> list);

		/** 刷新，在返回第一页数据前调用 **/
		void onHeadRefresh();
	}

	private ICommViewListener commViewListener;
	private GridView gridView;
	private TextView headView;
	private TextView loadMoreView;
	/** 当前页 **/
	private int currentPage = 1;
	/** 第一页的条数，后面的页不足这个数时没有下一页 **/
	private int pageSize = 0;
	/** 是否还有下一页 **/
	private boolean hasMore = false;
	/**
	 * True from load until onPage; it blocks loadMore and is passed to PullDownHead so that
	 * gestures are ignored meanwhile.
	 */
	private boolean loading = false;
	private PullDownHead pullDownHead;

	public TotiPotentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.loadatagridview_layout, this, true);
		headView = (TextView) findViewById(R.id.head_tipsTextView);
		gridView = (GridView) findViewById(R.id.gvIndexData);
		loadMoreView = (TextView) findViewById(R.id.btnLoadMore);
		gridView.setOnScrollListener(this);
		loadMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		pullDownHead = new PullDownHead(gridView, headView);
		showFooter();
	}

	public void setCommViewListener(ICommViewListener commViewListener) {
		this.commViewListener = commViewListener;
	}

	public GridView getGridView() {
		return gridView;
	}

	/** 加载第一页（刷新） **/
	public void initData() {
		load(1, true);
	}

	private void loadMore() {
		if (!loading && hasMore) {
			load(currentPage + 1, false);
		}
	}

	private void load(final int page, final boolean refresh) {
		// Without a listener nothing is fetched and loading stays false.
		if (commViewListener == null) {
			return;
		}
		loading = true;
		showFooter();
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
			// Page 1 sets the reference size and tells the owner to reset before its data is
			// delivered.
			if (page == 1) {
				pageSize = list.size();
				commViewListener.onHeadRefresh();
			}
			currentPage = page;
			// E.g. page 1 had 10 items: a later page of 10 keeps hasMore, while a page of 7 or an
			// empty page ends it. An empty first page makes pageSize 0 and hasMore false.
			hasMore = list.size() > 0 && list.size() >= pageSize;
			showFooter();
			commViewListener.callBackListData(list);
		}
	};

	private void showFooter() {
		if (loading) {
			loadMoreView.setVisibility(View.VISIBLE);
			loadMoreView.setText(R.string.p2refresh_doing_end_refresh);
		} else if (hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			loadMoreView.setText(R.string.p2refresh_end_click_load_more);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滑到底部自动加载下一页
		if (scrollState == SCROLL_STATE_IDLE
				&& gridView.getLastVisiblePosition() == gridView.getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/** 下拉松开后刷新 **/
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			initData();
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		pullDownHead.onTouch(ev, loading, refresh);
		return super.dispatchTouchEvent(ev);
	}
}
