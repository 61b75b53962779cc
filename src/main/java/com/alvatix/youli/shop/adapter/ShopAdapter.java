/*
 * Supplies the rows of the shop cart list, one row for each entry in data, each inflated fresh
 * from goodsitem. selectState 1 or 2 chooses the unselected or selected icon. editState 1 or 2
 * shows send_select or delete_select; any other value leaves the layout's defaults. In edit state
 * 2, add and reduce buttons change the number text by one.
 */
package com.alvatix.youli.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.youli.R;

public class ShopAdapter extends BaseAdapter {
	/**
	 * getCount returns data.length, so the list always has two rows; getView never reads the
	 * strings.
	 */
	String[] data = { "商城", "特产" };
	Context context;
	int selectState;
	int editState;

	public ShopAdapter(Context context, int selectState, int editState) {
		this.context = context;
		this.selectState = selectState;
		this.editState = editState;
	}
	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	/**
	 * A new view is inflated on every call and convertView is not used, so any number changed by
	 * add or reduce goes back to its layout value when the row is built again.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.goodsitem,
				null);
		ImageView ig = (ImageView) view.findViewById(R.id.chose);
		LinearLayout delete_select = (LinearLayout) view
				.findViewById(R.id.delete_select);
		TextView number;
		LinearLayout send_select = (LinearLayout) view
				.findViewById(R.id.send_select);
		if (selectState == 1) {
			ig.setImageResource(R.drawable.icon_pay_unselect);
		}
		if (selectState == 2) {
			ig.setImageResource(R.drawable.icon_pay_select);
		}
		if (editState == 1) {
			delete_select.setVisibility(View.GONE);
			send_select.setVisibility(View.VISIBLE);
		}
		if (editState == 2) {
			delete_select.setVisibility(View.VISIBLE);
			send_select.setVisibility(View.GONE);
			Button add = (Button) view.findViewById(R.id.add);
			Button reduce = (Button) view.findViewById(R.id.reduce);
			number = (TextView) view.findViewById(R.id.number);
			add.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Reads the shown text as an int and writes back that value plus one; text
					// that is not an integer would make parseInt throw NumberFormatException.
					number.setText(Integer.parseInt(number.getText().toString())
							+ 1 + "");
				}
			});
			reduce.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops at zero: with 1 shown, a tap gives 0, and further taps change nothing.
					if (Integer.parseInt(number.getText().toString()) != 0) {

						number.setText(Integer.parseInt(number.getText()
								.toString()) - 1 + "");
					}
				}
			});

		}
		return view;
	}
}
