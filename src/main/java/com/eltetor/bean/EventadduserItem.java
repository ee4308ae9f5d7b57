/*
 * One person who signed up for an event: id, nickname, face, review state and sign-up time. The
 * fields are public and also have getters, and setCheck lets an accept or a refusal be recorded on
 * the shown item without rebuilding it.
 */
package com.eltetor.bean;

import java.io.Serializable;

/**
 * 
 * @类说明：活动报名人item
 */
public class EventadduserItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String uid;
	public String nickname;
	public String userface;
	// 审核状态 "0" 待审核, "1" 已同意, "-1" 已拒绝
	public String check;
	/**
	 * add_time is kept as the string passed in; nothing here parses it.
	 */
	public String add_time;

	public EventadduserItem(String uid, String nickname, String userface,
			String check, String add_time) {
		super();
		this.uid = uid;
		this.nickname = nickname;
		this.userface = userface;
		this.check = check;
		this.add_time = add_time;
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

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getAdd_time() {
		return add_time;
	}
}
