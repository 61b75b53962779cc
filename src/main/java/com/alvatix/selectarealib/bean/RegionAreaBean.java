/*
 * Leaf of the JSON tree, with name and code filled by Gson.
 */
package com.alvatix.selectarealib.bean;

/**
 * 区：名称、编码
 */
public class RegionAreaBean {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
