/*
 * One row of a city picker: the city name and the group it is listed under, both fixed at
 * construction.
 */
package com.eltetor.bean;

/**
 * 
 * @类说明：城市列表的一项, type 为分组 ("热门城市" 或首字母)
 */
public class City {

	private String type;
	private String cityname;

	public City(String type, String cityname) {
		this.type = type;
		this.cityname = cityname;
	}

	public String getType() {
		return type;
	}

	public String getCityname() {
		return cityname;
	}
}
