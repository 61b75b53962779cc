/*
 * A read-only holder of one tracking entry's time and text, exposed through getters only.
 */
package com.alvatix.youli.mine.bean;

//物流跟踪信息（ftime 时间，context 内容）
public class LogisticsMsgBean {
    String ftime;
    String context;

    public String getFtime() {
        return ftime;
    }

    public String getContext() {
        return context;
    }
}
