/*
 * One home-page entry with a title, image URL, target page, identifier, link and text, filled
 * field by field through setters; any field left unset stays null. HomeGridviewAdapter reads the
 * title and image.
 */
package com.eltetor.bean;

/**
 * 
 * @类说明：首页焦点图、分类 (fragment/index) 的一项
 */
public class Focus {

	private String title;
	private String image;
	/** 点击后打开的页面: event_show, event_list, web_url ... */
	private String targetpage;
	/** 活动 eid 或分类的标识 */
	private String identifier;
	private String url;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTargetpage() {
		return targetpage;
	}

	public void setTargetpage(String targetpage) {
		this.targetpage = targetpage;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
