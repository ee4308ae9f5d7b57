/*
 * One event the user joined: title, start time, address, text, review state, event id and creator
 * id, all strings filled through setters. It is Serializable, so a whole instance can be put in a
 * Bundle or Intent extra, and serialVersionUID is pinned at 1. Any field that is never set stays
 * null.
 */
package com.eltetor.bean;

import java.io.Serializable;

/**
 * 
 * @类说明：我参加的活动item（is_pass 0待审核，1已同意，-1已拒绝）
 */
public class MyEventList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title ;
	private String start_time ;
	private String address ;
	private String content ;
	/**
	 * The review state is kept as a string, so compare it with equals against "0", "1" or "-1".
	 */
	private String is_pass ;
	private String eid ;
	private String create_uid ;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIs_pass() {
		return is_pass;
	}

	public void setIs_pass(String is_pass) {
		this.is_pass = is_pass;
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
}
