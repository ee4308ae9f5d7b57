/*
 * Vertical index bar that draws 热 and A–Z in equal slots. A touch or drag maps its y position to a
 * slot, highlights that slot and reports the letter to a listener. Lifting the finger or
 * cancelling the gesture clears the highlight.
 */
package com.eltetor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * @类说明：城市列表右边的字母条, 按住或滑过某个字母时回调
 */
public class MyLetterSortView extends View {

	/** 热门城市和 A-Z */
	private static final String[] letters = { "热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter, or -1 when no letter is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public MyLetterSortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = getHeight() / (float) letters.length;
		paint.setAntiAlias(true);
		// Text size is 80% of a slot but capped at 12sp, so a tall bar still draws small letters.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#e84c3d") : Color.parseColor("#666666"));
			float x = width / 2f - paint.measureText(letters[i]) / 2;
			// The baseline is the bottom of the slot. A bar 270 px high gives 10 px slots and puts
			// A at y=20.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Maps y to a slot by proportion. y=135 of 270 px gives 13.5, truncated to 13 (M). A drag
		// past the bottom gives 27 or more, which is ignored.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			return true;
		}
		// The listener fires only when the slot changes, so holding still on a letter reports it
		// once.
		if (index != choose && index >= 0 && index < letters.length) {
			choose = index;
			invalidate();
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
			}
		}
		// Always consumes the event, so the bar keeps receiving the rest of the gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/** 选中字母的回调 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
