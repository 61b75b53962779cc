/*
 * A read-only holder for one headline's title, image url, creation time and link, exposed through
 * getters only and null until assigned.
 */
package com.alvatix.youli.index.bean;

/**
 * 友利头条（GetInformationList 返回的 result 数组元素）
 */
public class InformationListBean {

	String title, imgurl, createtime, url;

	public String getTitle() {
		return title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getUrl() {
		return url;
	}

}
