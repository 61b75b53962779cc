/*
 * Holds one sign-in record as a single date string, read through its getter only.
 */
package com.alvatix.youli.mine.bean;

//签到记录（signdate 签到日期，如 2016-5-12）
public class SignRecendBean {
    String signdate;

    public String getSigndate() {
        return signdate;
    }
}
