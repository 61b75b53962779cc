/*
 * Each showPopw call inflates a new popup from the given items and shows it at the bottom of
 * parentView. The change listener keeps index in step with the wheel, and the yes button reports
 * index with the matching text. Both buttons close the popup before calling back.
 */
package com.alvatix.selecttimelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alvatix.youli.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 底部弹出的单列滚轮：从 items 中选一项，确定时回调选中项的下标和文字。每次显示都从第一项开始。
 */
public class SelectWheelPopW {

	Activity activity;
	PopupWindow popW;
	private WheelView wheel1;
	private String[] items;
	private int index = 0;
	SelectWheelPopWOnClick onClick;

	public PopupWindow showPopw(Activity activity, View parentView, String[] items, SelectWheelPopWOnClick onClick) {
		this.activity = activity;
		this.items = items;
		this.onClick = onClick;
		initPopw();
		popW.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		return popW;
	}

	@SuppressLint("InflateParams")
	private void initPopw() {
		View v = LayoutInflater.from(activity).inflate(R.layout.mine_popw_select_wheel, null);
		popW = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popW.setFocusable(true);
		// A background drawable together with setFocusable lets a touch outside or the back key
		// close the popup.
		popW.setBackgroundDrawable(new BitmapDrawable());

		wheel1 = (WheelView) v.findViewById(R.id.wheel1);
		wheel1.setViewAdapter(new ArrayWheelAdapter<String>(activity, items));
		wheel1.setCurrentItem(0);
		wheel1.setVisibleItems(7);
		// Reset to match the wheel's start at item 0, because the listener fires only on a change
		// and an earlier show may have left another value.
		index = 0;
		wheel1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				index = newValue;
			}
		});

		Button no = (Button) v.findViewById(R.id.no);
		Button yes = (Button) v.findViewById(R.id.yes);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
				onClick.cancleOnClick();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
				// 没有可选项时不回调选中
				if (items == null || items.length == 0) {
					onClick.cancleOnClick();
					return;
				}
				// index is either 0 or a position the wheel reported, so it points into items.
				onClick.sureOnClick(index, items[index]);
			}
		});
	}
}
