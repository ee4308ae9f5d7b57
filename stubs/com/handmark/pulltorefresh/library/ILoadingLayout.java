// Stand-in for the handmark PullToRefresh label setter of the loading header.
package com.handmark.pulltorefresh.library;

/**
 * Handmark's ILoadingLayout also has setters such as setLastUpdatedLabel and setLoadingDrawable,
 * which this stub leaves out.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
