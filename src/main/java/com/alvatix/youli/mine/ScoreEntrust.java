package com.alvatix.youli.mine;

import android.webkit.WebView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 现金券增值委托协议：显示增值详情带来的 agreementUrl 页面
 */
public class ScoreEntrust extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.webview)
	WebView webview;

	public ScoreEntrust() {
		activity = this;
		HY_R_layout_id = R.layout.activity_webview;
	}

	@Override
	protected void HY_init() {
		tv_title.setText("委托增值协议");
		String agreementUrl = getIntent().getStringExtra("agreementUrl");
		if (agreementUrl != null && !agreementUrl.equals("")) {
			webview.loadUrl(agreementUrl);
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
