/*
 * Mutable: it is filled through setters after the no-argument constructor, and parentid ties the
 * city to its province by code.
 */
package com.alvatix.selectarealib.bean;

/**
 * 市：编码、名称与所属省的编码
 */
public class City {
	private int cityid;
	private String cityname;
	private int parentid;

	public City() {
	}

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
}
