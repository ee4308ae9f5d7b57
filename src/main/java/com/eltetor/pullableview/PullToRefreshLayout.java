/*
 * Moves a header, a Pullable content view and a footer together by one vertical offset.
 * dispatchTouchEvent turns finger movement into pullDownY or pullUpY, changeState updates the
 * icons and hints, and onLayout places the three children from the sum of the two pulls. Releasing
 * past the header or footer height starts onRefresh or onLoadMore and holds the view open.
 * refreshFinish or loadmoreFinish then shows the result for 500 ms before hide collapses it.
 */
package com.eltetor.pullableview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.R;

/**
 * 
 * @类说明：下拉刷新、上拉加载的布局. 三个子 View 依次为: 头部 (refresh_head), 内容 (实现 Pullable), 底部
 *       (refresh_footer). 下拉超过头部高度松开刷新, 上拉超过底部高度松开加载, 完成后调用
 *       refreshFinish / loadmoreFinish
 */
public class PullToRefreshLayout extends RelativeLayout {
	/** 刷新、加载成功的结果, 其它值为失败 */
	private static final int SUCCEED = 0;
	// 状态
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;
	/** 手指滑动距离与拉动距离的比 */
	private static final float RADIO = 2;
	/** 显示结果的时间 */
	private static final int SHOW_RESULT_TIME = 500;
	/**
	 * Holds one of the state constants. In DONE, changeState leaves the views as the finish
	 * methods set them.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;
	private float lastY;
	/** 下拉的距离 (>=0) 和上拉的距离 (<=0) */
	private float pullDownY = 0;
	private float pullUpY = 0;
	/**
	 * Read from the header and footer heights on the first layout. Pulling at least this far makes
	 * release start the work.
	 */
	private float refreshDist = 0;
	private float loadmoreDist = 0;
	private boolean isLayout = false;
	private View refreshView, pullableView, loadmoreView;
	private View pullView, refreshingView, pullUpView, loadingView;
	private TextView refreshStateTextView, loadStateTextView;
	private Handler handler = new Handler();
	/**
	 * The finish methods post this. It is removed before any new refresh or hide, so a stale
	 * delayed hide cannot collapse a newer refresh.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children must be in this order: header, content, footer. The content must implement
		// Pullable, or the casts in dispatchTouchEvent throw ClassCastException.
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		changeState(INIT);
	}

	/** 不用手拉, 直接显示头部并刷新 */
	public void autoRefresh() {
		handler.removeCallbacks(hideRunnable);
		pullUpY = 0;
		// Before the first layout refreshDist is still 0, so onLayout sets pullDownY again when
		// the state is REFRESHING.
		pullDownY = refreshDist;
		changeState(REFRESHING);
		requestLayout();
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/** 刷新完成, refreshResult 为 0 时成功, 否则失败 */
	public void refreshFinish(int refreshResult) {
		// Ignored unless a refresh is running, so a late or repeated call does nothing.
		if (state != REFRESHING) {
			return;
		}
		refreshingView.setVisibility(View.GONE);
		refreshStateTextView.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		changeState(DONE);
		handler.postDelayed(hideRunnable, SHOW_RESULT_TIME);
	}

	/** 加载完成, refreshResult 为 0 时成功, 否则失败 */
	public void loadmoreFinish(int refreshResult) {
		if (state != LOADING) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		loadStateTextView.setText(refreshResult == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		changeState(DONE);
		handler.postDelayed(hideRunnable, SHOW_RESULT_TIME);
	}

	private void hide() {
		handler.removeCallbacks(hideRunnable);
		pullDownY = 0;
		pullUpY = 0;
		changeState(INIT);
		requestLayout();
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			pullView.setVisibility(View.VISIBLE);
			refreshingView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullUpView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			break;
		case LOADING:
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadStateTextView.setText(R.string.loading);
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A touch while the result is showing collapses it at once instead of waiting for the
			// delayed hide.
			if (state == DONE) {
				hide();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger movement is halved: a 40 px drag moves the views 20 px.
			float dy = (ev.getY() - lastY) / RADIO;
			lastY = ev.getY();
			boolean pulling = false;
			// A pull-down continues while already pulled. It starts only on a downward move with
			// no pull-up active, nothing loading, and the content at its top.
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && state != LOADING
					&& ((Pullable) pullableView).canPullDown())) {
				// Clamped at 0, so dragging back up closes the header rather than turning into a
				// pull-up.
				pullDownY = Math.max(0, pullDownY + dy);
				if (state != REFRESHING) {
					changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
				}
				pulling = true;
			} else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && ((Pullable) pullableView).canPullUp())) {
				pullUpY = Math.min(0, pullUpY + dy);
				if (state != LOADING) {
					changeState(-pullUpY >= loadmoreDist ? RELEASE_TO_LOAD : INIT);
				}
				pulling = true;
			}
			if (pulling) {
				requestLayout();
				// 拉动时内容不再处理这次触摸 (不触发点击)
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release in a release-to state starts the work and snaps to exactly the header or
			// footer height. A release while work is running snaps back to that height. Otherwise
			// both pulls reset to 0.
			if (state == RELEASE_TO_REFRESH) {
				pullDownY = refreshDist;
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				pullUpY = -loadmoreDist;
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == REFRESHING) {
				pullDownY = refreshDist;
				pullUpY = 0;
			} else if (state == LOADING) {
				pullUpY = -loadmoreDist;
				pullDownY = 0;
			} else {
				pullDownY = 0;
				pullUpY = 0;
			}
			requestLayout();
			break;
		}
		super.dispatchTouchEvent(ev);
		// Always returns true, so this layout keeps receiving the whole gesture even when no child
		// consumes it.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!isLayout) {
			isLayout = true;
			refreshDist = refreshView.getMeasuredHeight();
			loadmoreDist = loadmoreView.getMeasuredHeight();
			if (state == REFRESHING) {
				pullDownY = refreshDist;
			}
		}
		// For example, a 120 px header with pullDownY 60 gives offset 60: the header spans -60..60
		// and the content starts at 60. When the content fills the layout, a pullUpY of -80 brings
		// 80 px of the footer into view.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
				offset + contentHeight + loadmoreView.getMeasuredHeight());
	}

	/** 刷新、加载的回调 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
