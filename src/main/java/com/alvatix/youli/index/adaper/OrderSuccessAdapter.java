/*
 * A string ArrayAdapter that starts empty and shows each added string as a single
 * simple_list_item_1 row.
 */
package com.alvatix.youli.index.adaper;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 支付成功页的订单列表：只显示交给它的订单行，没有数据时不显示任何行
 */
public class OrderSuccessAdapter extends ArrayAdapter<String> {

	public OrderSuccessAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}
}
