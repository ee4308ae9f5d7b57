/*
 * Category entry with an id and a display name, both fixed at construction; DarenaListAdapter
 * shows the name.
 */
package com.eltetor.bean;

/**
 * 
 * @类说明：达人左侧分类item（id 0 全部，001 关注，002 推荐，其余为特长分类）
 */
public class DarenaListItem {
	private String id;
	private String name;

	public DarenaListItem(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
