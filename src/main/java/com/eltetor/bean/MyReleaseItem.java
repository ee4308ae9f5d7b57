/*
 * Holds a reduced event record: status values, title, a single time string, address, app_num,
 * content and ids, all as text. Fields are public, and each has a getter and setter that read or
 * write it directly without checks. Unlike EventlistItem and FunctionItem, it keeps one time field
 * instead of separate start and end values. It has both a no-argument constructor and a full
 * constructor.
 */
package com.eltetor.bean;

import java.io.Serializable;

public class MyReleaseItem implements Serializable{

	private static final long serialVersionUID = -5229264859758323467L;
	
	public String event_status ;
	public String title ;
	public String time ;
	public String address ;
	public String app_num ;
	public String content ;
	public String event_check_status ;
	public String eid ;
	public String create_uid ;
	
	public String event_show_status ;
	/**
	 * Leaves every field null; the setters or public fields fill it in afterwards.
	 */
	public MyReleaseItem() {
		super();
	}
	
	/**
	 * Takes ten String arguments in field order, with event_show_status last, after create_uid.
	 * Because all are String, misordered arguments compile without error.
	 */
	public MyReleaseItem(String event_status, String title, String time,
			String address, String app_num, String content,
			String event_check_status, String eid, String create_uid,String event_show_status) {
		super();
		this.event_status = event_status;
		this.title = title;
		this.time = time;
		this.address = address;
		this.app_num = app_num;
		this.content = content;
		this.event_check_status = event_check_status;
		this.eid = eid;
		this.create_uid = create_uid;
		this.event_show_status = event_show_status;
	}

	public String getEvent_status() {
		return event_status;
	}
	public void setEvent_status(String event_status) {
		this.event_status = event_status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getApp_num() {
		return app_num;
	}
	public void setApp_num(String app_num) {
		this.app_num = app_num;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getEvent_check_status() {
		return event_check_status;
	}
	public void setEvent_check_status(String event_check_status) {
		this.event_check_status = event_check_status;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getCreate_uid() {
		return create_uid;
	}
	public void setCreate_uid(String create_uid) {
		this.create_uid = create_uid;
	}
	public String getEvent_show_status() {
		return event_show_status;
	}
	public void setEvent_show_status(String event_show_status) {
		this.event_show_status = event_show_status;
	}

	@Override
	public String toString() {
		// Prints every field by name in declaration order, with null shown as the text null.
		return "MyReleaseItem [event_status=" + event_status + ", title="
				+ title + ", time=" + time + ", address=" + address
				+ ", app_num=" + app_num + ", content=" + content
				+ ", event_check_status=" + event_check_status + ", eid="
				+ eid + ", create_uid=" + create_uid + ", event_show_status="
				+ event_show_status + "]";
	}
	
}
