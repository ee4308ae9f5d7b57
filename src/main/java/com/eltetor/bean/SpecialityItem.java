/*
 * One speciality tag with an id, a name and two selection markers: the string setting and the int
 * position. The setters change each marker on its own, so code that toggles a tag must update both
 * to keep them in agreement, for example "true" together with 1.
 */
package com.eltetor.bean;

/**
 * 特长标签 (user/specialitylist 的一项)
 */
public class SpecialityItem {
	private String id;
	private String name;
	/** "true" 已选, "false" 未选 */
	private String setting;
	/** 1 已选, 0 未选 */
	private int position;

	public SpecialityItem(String id, String name, String setting, int position) {
		this.id = id;
		this.name = name;
		this.setting = setting;
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
