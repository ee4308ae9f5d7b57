/*
 * One post in an event's show list: the author's ids and face, text, two time fields, forward and
 * reply counts, a review status with its refusal reason, and the attached image list. The fields
 * are public as well as having getters, so callers may write them directly, and setCheck_status
 * lets a review result be applied in place.
 */
package com.eltetor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @类说明：活动秀item (活动详情里的活动秀列表)
 */
public class EventShowItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String tid;
	public String uid;
	public String username;
	public String nickname;
	public String userface;
	public String content;
	public String datetime;
	public String datetimetamp;
	/**
	 * Forward and reply counts arrive as strings and need parsing before any arithmetic.
	 */
	public String forwards;
	public String replys;
	// 审核状态 "0" 待审核, "1" 通过, "2" 拒绝
	public String check_status;
	// 拒绝理由
	public String reason;
	public ArrayList<Image_listItem> images;

	/**
	 * Stores the images list by reference, so later changes to the caller's list show through
	 * getImages.
	 */
	public EventShowItem(String tid, String uid, String username,
			String nickname, String userface, String content, String datetime,
			String datetimetamp, String forwards, String replys,
			String check_status, String reason, ArrayList<Image_listItem> images) {
		super();
		this.tid = tid;
		this.uid = uid;
		this.username = username;
		this.nickname = nickname;
		this.userface = userface;
		this.content = content;
		this.datetime = datetime;
		this.datetimetamp = datetimetamp;
		this.forwards = forwards;
		this.replys = replys;
		this.check_status = check_status;
		this.reason = reason;
		this.images = images;
	}

	public String getTid() {
		return tid;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserface() {
		return userface;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getCheck_status() {
		return check_status;
	}

	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}

	public String getReason() {
		return reason;
	}

	public ArrayList<Image_listItem> getImages() {
		return images;
	}
}
