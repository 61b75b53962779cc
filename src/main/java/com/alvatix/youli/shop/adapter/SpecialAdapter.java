/*
 * Builds the rows of the special cart list from goodsitem in the same way ShopAdapter does:
 * selectState chooses the check icon and editState chooses between send_select and delete_select.
 * Unlike ShopAdapter, every row hides its count view, and edit mode adds no quantity handlers.
 */
package com.alvatix.youli.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.youli.R;

public class SpecialAdapter extends BaseAdapter {
	/**
	 * getCount returns this array's length, so the special list always has two rows.
	 */
	String[] data = { "商城", "特产" };
	Context context;
	int selectState;
	int editState;

	public SpecialAdapter(Context context, int selectState, int editState) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.goodsitem,
				null);
		TextView count = (TextView) view.findViewById(R.id.count);
		ImageView ig = (ImageView) view.findViewById(R.id.chose);
		// The count view is hidden on every row, whatever selectState or editState holds.
		count.setVisibility(View.GONE);
		LinearLayout delete_select = (LinearLayout) view
				.findViewById(R.id.delete_select);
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
		// In edit state 2 this adapter only swaps the two panels; it sets no listeners on the add
		// or reduce buttons.
		if (editState == 2) {
			delete_select.setVisibility(View.VISIBLE);
			send_select.setVisibility(View.GONE);

		}
		return view;
	}
}
