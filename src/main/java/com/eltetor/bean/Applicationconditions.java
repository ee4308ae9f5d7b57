/*
 * One application condition that pairs a text with a status string; only status has a getter, and
 * toString prints both fields.
 */
package com.eltetor.bean;

/**
 * 
 * @类说明：达人申请条件（status 0 未完成）
 */
public class Applicationconditions {
	private String content;
	private String status;

	public Applicationconditions(String content, String status) {
		super();
		this.content = content;
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "Applicationconditions [content=" + content + ", status=" + status + "]";
	}
}
