/*
 * Shows the agreement page whose address arrives in the agreementUrl extra, or null if the extra
 * is absent.
 */
package com.alvatix.youli.mine;

import com.alvatix.youli.more.WebViewActivity;

/**
 * 现金券增值委托协议：显示增值详情带来的 agreementUrl 页面
 */
public class ScoreEntrust extends WebViewActivity {

	@Override
	protected void HY_init() {
		show("委托增值协议", getIntent().getStringExtra("agreementUrl"));
	}
}
