/*
 * Holds app-wide values as mutable static fields that any code may read or overwrite. URL is built
 * once when the class loads, so setting the youli.server property after that does not change it.
 */
package com.alvatix.youli;

import android.view.View;

/**
 * 全局配置：服务器地址与分享、支付时共用的值
 */
public class AppConfig {

    /** 接口地址，系统属性 youli.server 可改指其他服务器 */
    public static String URL = System.getProperty("youli.server", "http://203.0.113.10:8401") + "/ApiV2/Interface/";

    public static String shareUrl = "";
    public static String scorepaymentratio = "0";
    public static String mAppid = "";
    public static String shareTitle = "友利";
    public static String shareContent = "友利，消费有回报";
    public static String QQShare_Logo = "";
    public static String ServicePhone = "";

    public static View view;
    public static int CooperateType;
    public static String Title;
}
