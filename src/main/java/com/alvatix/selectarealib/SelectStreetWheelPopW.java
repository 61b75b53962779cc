/*
 * Shows a bottom popup with one wheel listing the street names passed to getInstance, which must
 * run first with a non-null array. The wheel listener records the shown position in index, and
 * confirm passes that index to the callback, while cancel only dismisses and notifies. The
 * two-argument showPopw rebuilds the view on each call, which picks up the current array and
 * resets index. The three-argument form builds once and then reopens the same view.
 */
package com.alvatix.selectarealib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SelectStreetWheelPopW {

	public static int NOREGION = -999;
	
	private int type = 0;

	Activity activity;
	PopupWindow popW;
	private WheelView wheel1;
	/**
	 * Holds the position of the shown street in streetArray, or -1 when there is none; confirm
	 * reports this value.
	 */
	private int index = -1;// 街道下标
	private String[] streetArray;
	SelectStreetWheelPopWOnClick onClick;

	public void getInstance(Activity activity, String[] streetArray) {
		this.activity = activity;
		this.streetArray = streetArray;
	}

	public PopupWindow showPopw(View parentView, SelectStreetWheelPopWOnClick onClick) {
		this.onClick = onClick;
		initPopw();
		popW.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		return popW;
	}

	public PopupWindow showPopw(View parentView, int streetOnly, SelectStreetWheelPopWOnClick onClick) {
		this.onClick = onClick;
		this.type = streetOnly;
		// Unlike the two-argument form, this reuses an already built view, so a later change of
		// array is not shown and the last position is kept.
		if (popW == null) {
			initPopw();
		}
		popW.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		return popW;
	}

	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void initPopw() {
		LayoutInflater lf = LayoutInflater.from(activity);
		View v = lf.inflate(R.layout.popw_select_street, null);
		popW = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popW.setFocusable(true);
		popW.setBackgroundDrawable(new BitmapDrawable());

		// 街道
		wheel1 = (WheelView) v.findViewById(R.id.wheel1);

		wheel1.addChangingListener(new wheelListener());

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
				onClick.sureOnClick(index);
			}
		});

		// An empty array has no street to report: -1.
		index = streetArray.length > 0 ? 0 : -1;

		wheel1.setViewAdapter(new ArrayWheelAdapter<String>(activity, streetArray));
		wheel1.setCurrentItem(0);
		wheel1.setVisibleItems(7);
	}

	/**
	 * 选择监听
	 */
	class wheelListener implements OnWheelChangedListener {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel == wheel1) {
				index = newValue;
			}
		}
	}
}
