/*
 * Activity type entry that holds a name, a type code and a count, all strings set once in the
 * constructor; name and type have getters.
 */
package com.eltetor.bean;

/**
 * 活动类型 (public/geteventtype): 名称, 类型编号, 该类型的活动数
 */
public class EvenType {
	private String name;
	private String type;
	private String count;

	public EvenType(String name, String type, String count) {
		this.name = name;
		this.type = type;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
