/*
 * Builds a new Oauth2AccessToken and fills only its token from the private preference file. The
 * file name and key must match the ones used when the token was stored.
 */
package com.alvatix.youli.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 读取保存在 SharedPreferences 中的微博授权 token
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * 没有保存过时返回 token 为空串的对象
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		return token;
	}
}
