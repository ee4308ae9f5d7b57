/*
 * AutoCompleteTextView that filters on any input, even none, and opens its suggestion list as soon
 * as it gains focus.
 */
package com.eltetor.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 获得焦点就显示全部提示的输入框 (不必先输入文字)
 */
public class InstantAutoComplete extends AutoCompleteTextView {

	public InstantAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Runs only when the view is visible and has an adapter. Filtering uses the current text,
		// so with an empty field the adapter's filter decides what appears.
		if (focused && getAdapter() != null && getWindowVisibility() == VISIBLE) {
			performFiltering(getText(), 0);
			showDropDown();
		}
	}
}
