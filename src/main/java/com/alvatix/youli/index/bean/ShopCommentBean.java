/*
 * Holds one comment's nickname, avatar url, grade, text and time as strings. EvaluateAdapter
 * parses grade with Float.valueOf, so grade must be numeric.
 */
package com.alvatix.youli.index.bean;

/**
 * 商家评论（GetShopComment 返回的 result 数组元素）
 */
public class ShopCommentBean {

	String nickname, headimgurl, grade, content, createtime;

	public String getNickname() {
		return nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getGrade() {
		return grade;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

}
