/*
 * One day's activity flag and count for a calendar, filled through setters. Both fields stay null
 * until set, so is_event_show must be set before the result of getIs_event_show is compared.
 */
package com.eltetor.bean;

/**
 * 
 * @类说明：月历中一天的活动情况 (public/iseventbydate)
 */
public class EventbyDate {

	private String event_count;
	/** "1" 当天有活动, "0" 没有 */
	private String is_event_show;

	public void setEvent_count(String event_count) {
		this.event_count = event_count;
	}

	public String getIs_event_show() {
		return is_event_show;
	}

	public void setIs_event_show(String is_event_show) {
		this.is_event_show = is_event_show;
	}
}
