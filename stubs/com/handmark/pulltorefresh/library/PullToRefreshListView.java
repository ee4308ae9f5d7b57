// Stand-in for the handmark PullToRefresh list: a ListView whose first row is the refresh
// header (so item positions start at 1). Scrolling down to the last row asks for the next page.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs, View header) {
        ListView list = new ListView(context);
        // The handmark list also adds a footer loading view for pull-from-end; this stub adds only
        // this header, so no footer label shows while the next page loads.
        list.addHeaderView(header, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean wasAtEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Only a list scrolled away from its top counts, so a short list that fits the
                // screen does not keep asking for pages; each arrival at the end asks once.
                boolean atEnd = first > 0 && visible > 0 && first + visible >= total;
                if (atEnd && !wasAtEnd) {
                    onReachedEnd();
                }
                wasAtEnd = atEnd;
            }
        });
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
