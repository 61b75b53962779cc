/*
 * A mutable holder of four strings for one city entry, set and read through plain accessors with
 * no checking; any field left unset stays null.
 */
package com.alvatix.youli.index.bean;

/**
 * 城市选择列表项：城市id、名称、所属省id、拼音首字母
 */
public class CityBean {

	String cityid, cityname, parentid, sortLetters;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
