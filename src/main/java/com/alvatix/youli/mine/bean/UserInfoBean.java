/*
 * Holds the user profile fields as strings; the class declares no getters or setters.
 */
package com.alvatix.youli.mine.bean;

//用户信息（GetUserInfo 的 result）
public class UserInfoBean {
    String nickname;
    String phone;
    String headimgurl;
    String qrcode;
    String ispartner;
    String partnerlogo;
    String score;
    String onlinescore;
    String totalscore;
}
