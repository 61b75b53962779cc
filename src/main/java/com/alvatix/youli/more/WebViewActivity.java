package com.alvatix.youli.more;

import android.webkit.WebView;
import android.widget.TextView;

import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 网页：标题取 extra "title"，页面取 extra "url"（使用说明、现金券规则、关于我们）
 */
public class WebViewActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.webview)
	WebView webview;

	public WebViewActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_webview;
	}

	@Override
	protected void HY_init() {
		tv_title.setText(getIntent().getStringExtra("title"));
		String url = getIntent().getStringExtra("url");
		if (url != null && !url.equals("")) {
			webview.loadUrl(url);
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
