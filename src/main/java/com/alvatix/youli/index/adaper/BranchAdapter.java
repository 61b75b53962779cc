package com.alvatix.youli.index.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.youli.R;

import java.util.ArrayList;

/**
 * 选择分院列表：只显示交给它的分院名称，没有数据时不显示任何行
 */
public class BranchAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<String> list = new ArrayList<String>();

	public BranchAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.home_item_branch, null);
			holdView = new HoldView();
			holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.tv_name.setText(list.get(position));
		return convertView;
	}

	class HoldView {
		TextView tv_name;
	}
}
