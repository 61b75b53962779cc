/*
 * Mutable pair of a label and a time string. Both fields are settable, so lists of order times can
 * be built in code.
 */
package com.alvatix.youli.shop.bean;

//订单时间（标题 + 时间）
public class OrderTimeBean {
    String title;
    String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
