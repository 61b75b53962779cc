/*
 * Gson fills it by field name, and code stays a string until GetProvince or GetRegion parses it to
 * an int.
 */
package com.alvatix.selectarealib.bean;

import java.util.List;

/**
 * 省（ProvCityArea.json 的一项）：名称、编码、下级列表
 */
public class ProvAreaBean {
	private String name;
	private String code;
	private List<CityAreaBean> list;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public List<CityAreaBean> getList() {
		return list;
	}
}
