/*
 * Holds the Weibo app key, the authorization redirect address and the comma-separated permission
 * scope that the share helper passes when it builds its auth info and share API.
 */
package com.alvatix.youli.constants;

public interface Constants {
	  /**微博分享参数设置*/
	  // 授权时，由新浪微博为新浪微博开放平台应用分配的唯一id
	  public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	  // 设置微博授权回调页地址
	  public static final String REDIRECT_URL = "http://www.sina.com";
	  // 设置微博授与权限
	  public static final String SCOPE = 
	    "email,direct_messages_read,direct_messages_write,"
	    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	    + "follow_app_official_microblog," + "invitation_write";
}
