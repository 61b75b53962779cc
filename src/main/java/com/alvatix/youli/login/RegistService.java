/*
 * Opens the service agreement page from the app config's userrule, passing null as the address
 * when no config list is loaded.
 */
package com.alvatix.youli.login;

import com.alvatix.youli.MyApplication;
import com.alvatix.youli.more.WebViewActivity;

/**
 * 服务协议：启动时 GetAppConfig 取得的 userrule 页面
 */
public class RegistService extends WebViewActivity {

    @Override
    protected void HY_init() {
        show("服务协议", MyApplication.getIntance().getAppList() == null ? null
                : MyApplication.getIntance().getAppList().getUserrule());
    }
}
