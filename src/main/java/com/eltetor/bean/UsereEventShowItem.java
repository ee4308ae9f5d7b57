/*
 * Serializable value object for one activity-show post. It holds String fields that the single
 * constructor sets all together, including counts and the time, plus the post's image list. The
 * fields are public, so callers can read or change them directly as well as through the few
 * getters.
 */
package com.eltetor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @类说明：用户活动秀item
 */
public class UsereEventShowItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String eid ;
	public String tid ;
	public String uid ;
	public String event_create_uid ;
	public String username ;
	public String nickname ;
	public String userface ;
	public String content ;
	public String datetime ;
	public String datetimetamp ;
	public String forwards ;
	public String replys ;
	public String check_status ;
	public String reason ;
	/**
	 * The constructor stores this exactly as passed, so the item and the caller share one list and
	 * each sees the other's changes. It is null if the caller passed null.
	 */
	public ArrayList<Image_listItem> imagelistitem ;

	public UsereEventShowItem(String eid, String tid, String uid,
			String event_create_uid, String username, String nickname,
			String userface, String content, String datetime,
			String datetimetamp, String forwards, String replys,
			String check_status, String reason,
			ArrayList<Image_listItem> imagelistitem) {
		super();
		this.eid = eid;
		this.tid = tid;
		this.uid = uid;
		this.event_create_uid = event_create_uid;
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
		this.imagelistitem = imagelistitem;
	}

	public String getEid() {
		return eid;
	}

	public String getEvent_create_uid() {
		return event_create_uid;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<Image_listItem> getImagelistitem() {
		return imagelistitem;
	}
}
