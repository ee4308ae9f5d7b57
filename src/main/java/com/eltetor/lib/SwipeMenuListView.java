/*
 * Extends ListView with three gestures handled in onTouchEvent. Pulling down at the top grows the
 * header and triggers onRefresh, and pulling up at the bottom triggers onLoadMore. A horizontal
 * drag slides a row's SwipeMenuLayout to reveal its menu. Each gesture's direction is fixed once
 * the touch slop is passed, and mOpenView tracks the one row whose menu stays open. Callers must
 * end each refresh or load with stopRefresh or stopLoadMore, or later pulls start nothing new.
 */
package com.eltetor.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.eltetor.R;

/**
 * 带下拉刷新(顶部刷新头)、上拉加载(底部)和侧滑菜单的列表:
 * 顶部下拉松手后 onRefresh; 向左滑动一行露出它的菜单, 点击菜单项回调 OnMenuItemClickListener。
 * 刷新头占第0行, 所以 OnItemClickListener 的 position 从1开始; 菜单回调的 position 是适配器中的位置。
 */
public class SwipeMenuListView extends ListView {

	/** 下拉刷新、上拉加载的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 侧滑菜单项点击: position 为适配器中的位置, index 为菜单项序号; 返回 false 时关闭菜单 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * The gesture direction for the current touch, chosen once in ACTION_MOVE and reset on
	 * ACTION_DOWN.
	 */
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;
	/** 拉动距离与刷新头高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private SwipeMenuCreator mMenuCreator;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * The fixed content height from the header layout. It is the threshold for both refresh and
	 * load-more, and the height the header rests at while refreshing.
	 */
	private int mHeaderContentHeight;
	private boolean mPullRefreshing;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Total upward pull at the list bottom, after dividing by OFFSET_RADIO. It is reset on every
	 * down and up.
	 */
	private float mFooterPull;

	private int mTouchSlop;
	private int mTouchState;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	/**
	 * The row under the finger at ACTION_DOWN. It is null when the touch starts on the header, the
	 * footer or empty space.
	 */
	private SwipeMenuLayout mTouchView;
	private SwipeMenuLayout mOpenView;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		// 刷新头: 外层高度随拉动变化, 内容贴底
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		// The content is placed in a wrapper with height 0, so the header starts collapsed and
		// setHeaderHeight only ever changes this height.
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderContentHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content)
				.getLayoutParams().height;
		// The header is non-selectable and is row 0, so every data row's list position is one more
		// than its adapter position.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	/** 是否可以上拉加载更多; 不可以时隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also clears any load in progress, which resets the footer to idle.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
		showFooterState(false);
	}

	/** 刷新完成, 收起刷新头 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			showFooterState(false);
		}
	}

	/** 刷新头上显示的最近刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		mOpenView = null;
		// mOpenView is dropped because the old rows no longer belong to the new data.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mLastY = ev.getRawY();
				mFooterPull = 0;
				mTouchState = TOUCH_STATE_NONE;
				// pointToPosition gives a list position, and subtracting the first visible
				// position turns it into a child index. Outside any row it returns -1, so no child
				// is found and mTouchView stays null.
				View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY)
						- getFirstVisiblePosition());
				mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
				// 按到别的行时收起已打开的菜单
				if (mOpenView != null && mOpenView != mTouchView) {
					mOpenView.closeMenu();
					mOpenView = null;
				}
				if (mTouchView != null) {
					mTouchView.onSwipeStart();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (mTouchState == TOUCH_STATE_NONE) {
					// Vertical is tested first, so a diagonal move past the slop in both
					// directions scrolls the list. Horizontal needs a row with at least one menu
					// item.
					if (Math.abs(dy) > mTouchSlop) {
						mTouchState = TOUCH_STATE_Y;
					} else if (Math.abs(dx) > mTouchSlop && mTouchView != null && mTouchView.hasMenu()) {
						mTouchState = TOUCH_STATE_X;
					}
				}
				if (mTouchState == TOUCH_STATE_X) {
					// The list gets a cancel and this move is consumed, so the list neither
					// scrolls nor fires a click for this gesture.
					mTouchView.onSwipe((int) dx);
					cancelListTouch(ev);
					return true;
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header grows by deltaY / 1.8, so a 90 px move adds 50 px. Once the header is
				// partly open, moves in either direction resize it, so dragging back up shrinks it
				// instead of scrolling.
				if (getFirstVisiblePosition() == 0
						&& (mHeaderContainer.getLayoutParams().height > 0 || deltaY > 0)) {
					// 在顶部下拉: 拉出刷新头
					setHeaderHeight((int) (mHeaderContainer.getLayoutParams().height + deltaY / OFFSET_RADIO));
					setSelection(0);
				} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
						&& (mFooterPull > 0 || deltaY < 0)) {
					// 在底部上拉: 拉够了松手加载更多
					mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
					// Upward moves give a negative deltaY, so subtracting it grows the pull, which
					// never drops below 0. The footer hint changes once the pull exceeds
					// mHeaderContentHeight.
					showFooterState(mFooterPull > mHeaderContentHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mTouchState == TOUCH_STATE_X) {
					// The row is kept as the open row only if more than half of its menu was
					// showing at release.
					mOpenView = mTouchView.onSwipeEnd() ? mTouchView : null;
					cancelListTouch(ev);
					return true;
				}
				if (mHeaderContainer.getLayoutParams().height > 0) {
					// Releasing past the content height starts a refresh and snaps the header to
					// that height. A release during a refresh only snaps the header back, with no
					// second onRefresh.
					if (!mPullRefreshing && mHeaderContainer.getLayoutParams().height > mHeaderContentHeight) {
						mPullRefreshing = true;
						setHeaderHeight(mHeaderContentHeight);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					} else {
						setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
					}
				}
				// startLoadMore itself ignores this when load-more is disabled or already running.
				if (mFooterPull > mHeaderContentHeight) {
					startLoadMore();
				}
				mFooterPull = 0;
				break;
		}
		// Non-horizontal gestures still reach ListView, so the list scrolls normally alongside the
		// header and footer pulls.
		return super.onTouchEvent(ev);
	}

	/** 横向侧滑时列表自己不再处理这次触摸(不滚动、不点击) */
	private void cancelListTouch(MotionEvent ev) {
		// A copy is sent so the caller's event stays unchanged. The copy is recycled because
		// obtain takes it from a pool.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void setHeaderHeight(int height) {
		// The hint and spinner follow mPullRefreshing, so set that flag before calling this.
		height = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.p2refresh_doing_head_refresh);
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			mHeaderHint.setText(height > mHeaderContentHeight ? R.string.p2refresh_release_refresh
					: R.string.p2refresh_pull_to_refresh);
			mHeaderProgress.setVisibility(View.INVISIBLE);
		}
	}

	private void startLoadMore() {
		// This keeps a footer click or pull from calling onLoadMore again until stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		showFooterState(false);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void showFooterState(boolean ready) {
		if (mPullLoading) {
			mFooterHint.setText(R.string.p2refresh_doing_end_refresh);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setText(ready ? R.string.p2refresh_release_refresh
					: R.string.p2refresh_end_load_more);
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	private void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		// A listener returning true keeps the menu open. With no listener, or a false return, the
		// open menu is closed.
		boolean keepOpen = mOnMenuItemClickListener != null
				&& mOnMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
		if (!keepOpen && mOpenView != null) {
			mOpenView.closeMenu();
			mOpenView = null;
		}
	}

	/**
	 * 把每一行包进 SwipeMenuLayout, 右边放上由 SwipeMenuCreator 建立的菜单
	 */
	private class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {
		private final ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			// A recycled row has its menu closed, because it may have been open for another item.
			// Its inner content view is handed back to the wrapped adapter for reuse.
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				layout.closeMenu();
				layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
			} else {
				// The menu is created once per new row and never on reuse. The creator is not
				// given a position, so it cannot vary the menu by item.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				SwipeMenuView menuView = new SwipeMenuView(menu);
				menuView.setOnSwipeItemClickListener(this);
				layout = new SwipeMenuLayout(mAdapter.getView(position, null, parent), menuView);
			}
			// Set on every bind, so a menu click reports the item now in this row, not the one the
			// row was built for.
			layout.getMenuView().setPosition(position);
			return layout;
		}

		@Override
		public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
			onSwipeItemClick(view, menu, index);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its notifyDataSetChanged updates this list.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
