/*
 * Drives the year, month, day, hour and minute NumberPicker wheels found in a layout.
 * initDateTimePicker must run before getTime, because it sets each wheel's range and start value.
 * It also keeps the day wheel's maximum matched to the chosen month. getTime joins the five values
 * into one string.
 */
package com.eltetor.view;

import android.view.View;
import android.widget.NumberPicker;

import com.eltetor.R;

import java.util.Calendar;

/**
 * 日期时间滚轮 (布局 timepicker: 年 月 日 时 分 五个滚轮)
 * getTime 的格式与发布页的默认值相同: "yyyy-M-d H:m"
 */
public class WheelMain {
	private static final int START_YEAR = 1990, END_YEAR = 2100;
	/** 屏幕高度, 由调用者设置 */
	public int screenheight;
	private NumberPicker wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_hours = (NumberPicker) view.findViewById(R.id.hour);
		wv_mins = (NumberPicker) view.findViewById(R.id.min);
	}

	/**
	 * 滚轮定位到 year 年 month (0 起) 月 day 日 0:0
	 */
	public void initDateTimePicker(int year, int month, int day) {
		// Values outside a wheel's range are clamped; year 1985 starts at 1990, and month index 11
		// shows 12.
		setRange(wv_year, START_YEAR, END_YEAR, year);
		setRange(wv_month, 1, 12, month + 1);
		setRange(wv_day, 1, 31, day);
		setRange(wv_hours, 0, 23, 0);
		setRange(wv_mins, 0, 59, 0);
		// Runs once now so the first month already has its true length. Lowering the maximum also
		// pulls a selected day such as 31 down to the new last day.
		updateDays();
		// 年月变化时, 日的范围随当月天数变化
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
	}

	private void setRange(NumberPicker picker, int min, int max, int value) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(Math.max(min, Math.min(max, value)));
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() drops the current time fields before the first day of the chosen month is set.
		// The month index is 0-based, hence the -1.
		calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** 选中的时间, 如 "2015-6-1 9:30" */
	public String getTime() {
		// Values are not zero-padded, so 9:05 comes out as 9:5.
		return wv_year.getValue() + "-" + wv_month.getValue() + "-" + wv_day.getValue() + " "
				+ wv_hours.getValue() + ":" + wv_mins.getValue();
	}
}
