package com.alvatix.youli.login;

import android.webkit.WebView;
import android.widget.TextView;

import com.alvatix.youli.MyApplication;
import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 服务协议：启动时 GetAppConfig 取得的 userrule 页面
 */
public class RegistService extends HY_BaseEasyActivity {

    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.webview)
    WebView webview;

    public RegistService() {
        activity = this;
        HY_R_layout_id = R.layout.activity_webview;
    }

    @Override
    protected void HY_init() {
        tv_title.setText("服务协议");
        if (MyApplication.getIntance().getAppList() != null) {
            webview.loadUrl(MyApplication.getIntance().getAppList().getUserrule());
        }
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }
}
