/*
 * EditText that shows the platform clear icon at its right edge whenever it holds text, and
 * empties itself when that icon is tapped. A TextWatcher recomputes the right drawable after each
 * edit, and onTouchEvent checks whether a finger lifted inside the icon's strip.
 */
package com.eltetor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 
 * @类说明：带删除按钮的输入框: 有内容时右边显示删除图标, 点它清空
 */
public class EditTextWithDel extends EditText {

	private Drawable imgDel;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Loaded once, this drawable is used both for drawing and for the width of the tap area.
		imgDel = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		// Called once at construction so that text set from XML already shows the icon.
		setDrawable();
	}

	private void setDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps any left drawable, drops any top or bottom ones, and sets the right one only when
		// there is text.
		setCompoundDrawablesWithIntrinsicBounds(drawables[0], null, length() < 1 ? null : imgDel, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area runs from the right edge inward by the padding plus the icon width. With
		// width 300, padding 10 and icon 48, touches past x=242 clear the field, and the watcher
		// then hides the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getPaddingRight() - imgDel.getIntrinsicWidth()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
