/*
 * Plain data holder for a shop type: three package-private string fields for an id, a logo and a
 * name, each read and written through a getter and setter.
 */
package com.alvatix.youli.nearby.bean;

public class ShopTypeBean {
	
	String shoptypeid ,logo , shoptypename;

	public String getShoptypeid() {
		return shoptypeid;
	}

	public void setShoptypeid(String shoptypeid) {
		this.shoptypeid = shoptypeid;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getShoptypename() {
		return shoptypename;
	}

	public void setShoptypename(String shoptypename) {
		this.shoptypename = shoptypename;
	}
	

}
