package com.alvatix.youli.index.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.youli.R;

import java.util.ArrayList;

/**
 * 支付成功页的订单列表：只显示交给它的订单行，没有数据时不显示任何行
 */
public class OrderSuccessAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> list = new ArrayList<String>();

	public OrderSuccessAdapter(Context context) {
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.home_item_order_success, null);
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
