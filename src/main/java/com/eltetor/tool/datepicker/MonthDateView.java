/*
 * Draws one month as a 6 by 7 grid and turns a tap into a selected day. The displayed year and
 * 0-based month, together with mSelDay, form the state. onLeftClick and onRightClick change the
 * month, clear the selection and the event dots, and return the new month as yyyy-MM. The caller
 * uses that value to load event days and passes them to setDaysHasThingList. Taps count only after
 * onSizeChanged has set nonzero cell sizes.
 */
package com.eltetor.tool.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * @类说明：月历: 画出一个月的日期 (六行七列, 周日在前), 标出有活动的日子, 点击日期回调 DateClick
 */
public class MonthDateView extends View {
	private static final int NUM_COLUMNS = 7;
	private static final int NUM_ROWS = 6;
	private Paint mPaint;
	private int mDayColor = Color.parseColor("#333333");
	private int mSelectDayColor = Color.WHITE;
	private int mSelectBGColor = Color.parseColor("#e84c3d");
	private int mCurrentColor = Color.parseColor("#e84c3d");
	private int mCircleColor = Color.parseColor("#e84c3d");
	/** 今天 */
	private int mCurrYear, mCurrMonth, mCurrDay;
	/** 显示的年月, 选中的日 (0 = 没有选中) */
	private int mSelYear, mSelMonth, mSelDay;
	private int mColumnSize, mRowSize;
	private DisplayMetrics mDisplayMetrics;
	private int mDaySize = 14;
	private TextView tv_date;
	private DateClick dateClick;
	/**
	 * Holds the 1-based day numbers that get a dot. setDaysHasThingList replaces this list with
	 * the caller's list; it does not copy it.
	 */
	private List<Integer> daysHasThingList = new ArrayList<Integer>();
	/**
	 * Where the current touch went down, used to tell a tap from a drag.
	 */
	private float downX, downY;

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDisplayMetrics = getResources().getDisplayMetrics();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		Calendar calendar = Calendar.getInstance();
		mCurrYear = calendar.get(Calendar.YEAR);
		mCurrMonth = calendar.get(Calendar.MONTH);
		mCurrDay = calendar.get(Calendar.DATE);
		mSelYear = mCurrYear;
		mSelMonth = mCurrMonth;
		mSelDay = mCurrDay;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Wants 36 dp per row, so on a density-2 screen this is 6 * 36 * 2 = 432 px.
		int wanted = (int) (NUM_ROWS * 36 * mDisplayMetrics.density);
		// UNSPECIFIED takes the wanted height, AT_MOST caps it at that height, and EXACTLY keeps
		// the given size. The width always uses the given size.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = wanted;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, wanted);
		}
		setMeasuredDimension(width, height);
	}

	/** 该月 1 号之前空出的格数 */
	private int getFirstDayOffset() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mSelYear, mSelMonth, 1);
		// DAY_OF_WEEK counts Sunday as 1, so a month that starts on Sunday needs 0 blank cells and
		// one that starts on Saturday needs 6.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private int getMonthDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mSelYear, mSelMonth, 1);
		// Uses the actual month length, so February gets 28 or 29.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mColumnSize = w / NUM_COLUMNS;
		// Integer division, so leftover pixels at the right and bottom belong to no cell.
		mRowSize = h / NUM_ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setTextSize(mDaySize * mDisplayMetrics.scaledDensity);
		int offset = getFirstDayOffset();
		int days = getMonthDays();
		for (int day = 1; day <= days; day++) {
			int column = (offset + day - 1) % NUM_COLUMNS;
			// The cell index is the blanks plus the day minus 1. With 3 blanks, day 5 is index 7,
			// which is row 1, column 0.
			int row = (offset + day - 1) / NUM_COLUMNS;
			float centerX = mColumnSize * column + mColumnSize / 2f;
			float centerY = mRowSize * row + mRowSize / 2f;
			String dayString = String.valueOf(day);
			// The selected day wins over today, and an mSelDay of 0 matches no day.
			if (day == mSelDay) {
				mPaint.setColor(mSelectBGColor);
				canvas.drawCircle(centerX, centerY, Math.min(mColumnSize, mRowSize) / 2f - 2, mPaint);
				mPaint.setColor(mSelectDayColor);
			} else if (day == mCurrDay && mSelYear == mCurrYear && mSelMonth == mCurrMonth) {
				mPaint.setColor(mCurrentColor);
			} else {
				mPaint.setColor(mDayColor);
			}
			float textWidth = mPaint.measureText(dayString);
			// ascent is negative and descent is positive, so subtracting their half-sum puts the
			// middle of the digits on centerY.
			canvas.drawText(dayString, centerX - textWidth / 2, centerY - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
			// 有活动的日子下面画一个小圆点
			if (daysHasThingList.contains(day)) {
				// Draws a white dot on the selected red circle, and the dot color elsewhere.
				mPaint.setColor(day == mSelDay ? mSelectDayColor : mCircleColor);
				canvas.drawCircle(centerX, centerY + mPaint.getTextSize() * 0.8f, 3 * mDisplayMetrics.density, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float touchSlop = 10 * mDisplayMetrics.density;
			// Counts as a tap only if the finger moved less than 10 dp in both directions.
			if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
				doClickAction((int) event.getX(), (int) event.getY());
			}
			break;
		}
		// Consumes every event so the view keeps receiving the ACTION_UP that follows ACTION_DOWN.
		return true;
	}

	/** 点中某个日期: 选中它并回调 */
	private void doClickAction(int x, int y) {
		// Before the first layout the sizes are 0, and the divisions below would throw.
		if (mColumnSize == 0 || mRowSize == 0) {
			return;
		}
		int row = y / mRowSize;
		// A tap in the leftover strip at the right would give column 7, so it is clamped to the
		// last column.
		int column = Math.min(x / mColumnSize, NUM_COLUMNS - 1);
		// Reverses the cell index from onDraw: row 1, column 0 with 3 blanks gives 7 - 3 + 1 = 5.
		int day = row * NUM_COLUMNS + column - getFirstDayOffset() + 1;
		// Blank cells before day 1 or after the last day do nothing.
		if (day < 1 || day > getMonthDays()) {
			return;
		}
		mSelDay = day;
		invalidate();
		if (dateClick != null) {
			dateClick.onClickOnDate();
		}
	}

	/** 上一个月, 返回 "yyyy-MM" */
	public String onLeftClick() {
		// Months are 0-based, so going back from 0 wraps to 11 of the year before.
		if (mSelMonth == 0) {
			mSelYear--;
			mSelMonth = 11;
		} else {
			mSelMonth--;
		}
		return changeMonth();
	}

	/** 下一个月, 返回 "yyyy-MM" */
	public String onRightClick() {
		if (mSelMonth == 11) {
			mSelYear++;
			mSelMonth = 0;
		} else {
			mSelMonth++;
		}
		return changeMonth();
	}

	private String changeMonth() {
		// The new month starts with no selected day and no dots until the caller sends new event
		// days.
		mSelDay = 0;
		// Uses a new list instead of clear(), because the field may hold the list the caller
		// passed in.
		daysHasThingList = new ArrayList<Integer>();
		setTextView(tv_date);
		invalidate();
		// Adds 1 to the 0-based month, so mSelMonth 0 gives "-01".
		return String.format("%d-%02d", mSelYear, mSelMonth + 1);
	}

	/** 选中的日, 0 表示没有选中 */
	public int getmSelDay() {
		return mSelDay;
	}

	/** 选中的日期 "yyyy-MM-dd" */
	public String getDay() {
		// With nothing selected, the day part is "00".
		return String.format("%d-%02d-%02d", mSelYear, mSelMonth + 1, mSelDay);
	}

	/** 显示年月的 TextView */
	public void setTextView(TextView tv_date) {
		this.tv_date = tv_date;
		// A null view is stored and skipped; changeMonth passes the stored view again each time.
		if (tv_date != null) {
			tv_date.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
		}
	}

	/** 有活动的日子 (1 号为 1) */
	public void setDaysHasThingList(List<Integer> daysHasThingList) {
		this.daysHasThingList = daysHasThingList;
		invalidate();
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	/** 点击日期的回调 */
	public interface DateClick {
		void onClickOnDate();
	}
}
