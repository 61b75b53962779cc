/*
 * Screen that only supplies R.layout.activity_aboutus to HY_BaseEasyActivity and leaves every hook
 * the base class requires empty.
 */
package com.alvatix.youli.more;

import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;

import java.util.Map;

/**
 * 关于我们
 */
public class AboutUs extends HY_BaseEasyActivity {

	/**
	 * Sets the inherited activity and HY_R_layout_id fields to this screen and its layout.
	 */
	public AboutUs() {
		activity = this;
		HY_R_layout_id = R.layout.activity_aboutus;
	}

	@Override
    protected void HY_activity_refresh(Map<String, String> value) {}
	@Override
    protected void HY_activity_return(Map<String, String> value) {}
	@Override
	public void HY_initWidgetAction() {}
	@Override
	protected void HY_init() {}
	@Override
	public void HY_initLayoutParams() {}
}
