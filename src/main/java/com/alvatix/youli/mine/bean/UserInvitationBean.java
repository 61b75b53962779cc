/*
 * Holds one invited friend's nickname and avatar image string, read through getters.
 */
package com.alvatix.youli.mine.bean;

//邀请的好友
public class UserInvitationBean {
    String nickname;
    String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
