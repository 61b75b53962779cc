/*
 * Activity that shows the confirm_order layout; its HY_init only looks up the sure_order ListView,
 * and its other base-class hooks are empty.
 */
package com.alvatix.youli.shop;

import android.widget.ListView;

import com.alvatix.youli.R;
import com.alvatix.youli.base.HY_BaseEasyActivity;

import java.util.Map;

public class Confirm_orderActivity extends HY_BaseEasyActivity{
	ListView sure;
	public Confirm_orderActivity()
	{
		activity = this;
		HY_R_layout_id = R.layout.confirm_order;
	}
	@Override
	public void HY_initWidgetAction()
	{
		
	}
	@Override
	public void HY_initLayoutParams()
	{
		
	}
	@Override
	protected void HY_init()
	{
		sure = (ListView) findViewById(R.id.sure_order);
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value)
	{
		
	}
	@Override
	protected void HY_activity_return(Map<String, String> value)
	{
		
	}
}
