/* Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt): its calls do nothing. */
package com.umeng.analytics;

public class MobclickAgent {
    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
