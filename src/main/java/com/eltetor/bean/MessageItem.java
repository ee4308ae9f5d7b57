/*
 * One event message: ids of the message, event, sender and receiver, a title, text, type, send
 * time, a read flag and the event creator's id. Everything is fixed at construction except the
 * read flag, which setIs_read changes in place.
 */
package com.eltetor.bean;

/**
 * 
 * @类说明：活动消息列表item（id 为空时是“暂无消息”占位行）
 */
public class MessageItem {
	private String id;
	private String event_id;
	private String to_uid;
	private String from_uid;
	private String title;
	private String content;
	private String msg_type;
	private String add_time;
	private String is_read;
	private String event_creat_uid;

	public MessageItem(String id, String event_id, String to_uid, String from_uid, String title,
			String content, String msg_type, String add_time, String is_read, String event_creat_uid) {
		super();
		this.id = id;
		this.event_id = event_id;
		this.to_uid = to_uid;
		this.from_uid = from_uid;
		this.title = title;
		this.content = content;
		this.msg_type = msg_type;
		this.add_time = add_time;
		this.is_read = is_read;
		this.event_creat_uid = event_creat_uid;
	}

	public String getId() {
		return id;
	}

	public String getEvent_id() {
		return event_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getIs_read() {
		return is_read;
	}

	/**
	 * Changes only this object; the list showing it needs a refresh to redraw.
	 */
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	/** 活动发布者uid, 活动已不存在时为 "0" */
	public String getEvent_creat_uid() {
		return event_creat_uid;
	}
}
