/*
 * A plain holder of five string fields (id, name, type, url, target) with a getter and setter
 * each, filled for one entry of a server list.
 */
package com.quariren.mckn.entity;

/**
 * One banner, grid, activity or brand entry of a server list.
 */
public class JsonEntity {

	/**
	 * Every field stays null until its setter is called; the class does no parsing or checks.
	 */
	private String id;
	private String name;
	private String type;
	private String url;
	private String target;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
