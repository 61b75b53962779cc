/*
 * Immutable: the code and the name are fixed by the constructor.
 */
package com.alvatix.selectarealib.bean;

/**
 * 区：编码与名称
 */
public class Region {
	private int regionid;
	private String regionname;

	public Region(int regionid, String regionname) {
		this.regionid = regionid;
		this.regionname = regionname;
	}

	public int getRegionid() {
		return regionid;
	}

	public String getRegionname() {
		return regionname;
	}
}
