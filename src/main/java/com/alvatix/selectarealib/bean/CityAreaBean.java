/*
 * Has only getters, so Gson fills its fields by matching the JSON keys name, code and list.
 */
package com.alvatix.selectarealib.bean;

import java.util.List;

/**
 * 市：名称、编码、下级列表
 */
public class CityAreaBean {
	private String name;
	private String code;
	private List<RegionAreaBean> list;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public List<RegionAreaBean> getList() {
		return list;
	}
}
