/*
 * An ArrayAdapter of plain strings that starts empty and shows each added string as one
 * simple_list_item_1 row.
 */
package com.alvatix.youli.index.adaper;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * 选择分院列表：只显示交给它的分院名称，没有数据时不显示任何行
 */
public class BranchAdapter extends ArrayAdapter<String> {

	public BranchAdapter(Activity activity) {
		super(activity, android.R.layout.simple_list_item_1);
	}
}
