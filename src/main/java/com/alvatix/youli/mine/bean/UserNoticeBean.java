/*
 * Holds one notice message (id, title, body text and creation time) as strings read through
 * getters.
 */
package com.alvatix.youli.mine.bean;

//消息通知
public class UserNoticeBean {
    String noticeid;
    String title;
    String content;
    String createtime;

    public String getNoticeid() {
        return noticeid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }
}
