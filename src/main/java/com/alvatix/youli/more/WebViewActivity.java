/*
 * Shows a title and loads a web page into a WebView, taking both from Intent extras by default.
 * Subclasses can call show() with their own values instead.
 */
package com.alvatix.youli.more;

import android.webkit.WebView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;

import java.util.Map;

/**
 * 网页：标题取 extra "title"，页面取 extra "url"（使用说明、现金券规则、关于我们）
 */
public class WebViewActivity extends HY_BaseEasyActivity {

	public WebViewActivity() {
		// These base-class fields are filled in the constructor, which runs before any lifecycle
		// callback.
		activity = this;
		HY_R_layout_id = R.layout.activity_webview;
	}

	@Override
	protected void HY_init() {
		show(getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
	}

	/** 显示标题和页面（服务协议、委托增值协议也用它） */
	protected void show(String title, String url) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		// An absent or empty url leaves the WebView blank while the title is still set. A missing
		// title extra makes setText show empty text.
		if (url != null && !url.equals("")) {
			((WebView) findViewById(R.id.webview)).loadUrl(url);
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
