// Stand-in for the handmark PullToRefresh base view: holds a refreshable view plus a header
// TextView showing the start labels. setRefreshing(true) calls onPullDownToRefresh; a subclass
// reports reaching the end of its content, which calls onPullUpToRefresh when the Mode allows it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Handmark's Mode also has MANUAL_REFRESH_ONLY and older alias names, which this stub lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsEnd() { return this == PULL_FROM_END || this == BOTH; }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView header;
    private final T refreshableView;
    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        refreshableView = createRefreshableView(context, attrs, header);
        addView(refreshableView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Creates the wrapped view; it must place the given header view in it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs, View header);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Only the start (header) labels are shown; there is no footer for end labels. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) { pullLabel = label; showLabel(); }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) { refreshingLabel = label; showLabel(); }
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                // Nothing is pulled by hand, so the release label is never shown.
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a pull-down refresh as if the user had pulled; doScroll only matters for animation. */
    public final void setRefreshing(boolean doScroll) {
        if (refreshing || mode == Mode.DISABLED) {
            return;
        }
        refreshing = true;
        showLabel();
        if (listener != null) {
            listener.onPullDownToRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        showLabel();
    }

    /** Called by a subclass when the user has scrolled to the end of the content. */
    protected final void onReachedEnd() {
        // Here, scrolling to the end is enough to start a refresh; in the handmark library,
        // onPullUpToRefresh follows only a drag past the end of the content in PULL_FROM_END or
        // BOTH mode.
        if (refreshing || !mode.allowsEnd() || listener == null) {
            return;
        }
        refreshing = true;
        listener.onPullUpToRefresh(this);
    }

    private void showLabel() {
        header.setText(refreshing ? refreshingLabel : pullLabel);
    }
}
