/*
 * Holds one shop list entry. All eight fields share one declaration and are exposed read-only.
 */
package com.alvatix.youli.nearby.bean;

/**
 * 商家列表项（GetShopList 返回的 result 数组元素），字段名即接口字段名
 */
public class ShopListBean {

	String shopid, shopname, shopimgurl, distance, address, grade, averagefee, isrecommend;

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getShopimgurl() {
		return shopimgurl;
	}

	/**
	 * Distance, grade and average fee stay as text, so parse them before sorting or doing
	 * arithmetic.
	 */
	public String getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}

	public String getGrade() {
		return grade;
	}

	public String getAveragefee() {
		return averagefee;
	}

	public String getIsrecommend() {
		return isrecommend;
	}

}
