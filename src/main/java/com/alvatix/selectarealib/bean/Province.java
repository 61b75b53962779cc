/*
 * Immutable: both values are set once in the constructor and are only read afterwards.
 */
package com.alvatix.selectarealib.bean;

/**
 * 省：编码与名称
 */
public class Province {
	private int provinceid;
	private String provincename;

	public Province(int provinceid, String provincename) {
		this.provinceid = provinceid;
		this.provincename = provincename;
	}

	public int getProvinceid() {
		return provinceid;
	}

	public String getProvincename() {
		return provincename;
	}
}
