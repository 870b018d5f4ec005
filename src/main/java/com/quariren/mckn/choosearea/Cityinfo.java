/*
 * Holds a region's shown name and its id, which keys CityPicker's city and county maps.
 */
package com.quariren.mckn.choosearea;

/**
 * 一个地区：名称和编号（省、市或区县）。
 */
public class Cityinfo {
	private String id;
	private String city_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
