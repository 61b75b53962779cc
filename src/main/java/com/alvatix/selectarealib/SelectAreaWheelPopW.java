/*
 * Wraps one SelectProvinceWheelPopW and forwards every call to it. Before passing the callback on,
 * it converts the string codes to integers.
 */
package com.alvatix.selectarealib;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 省市区三级滚轮：即 SelectProvinceWheelPopW，只是把选中的编码换成整数交给回调。
 * getInstance 须在 showPopw 之前调用。
 */
public class SelectAreaWheelPopW {

	/**
	 * 作为 showPopw 的 mode 传入时隐藏区一级（只在第一次显示前有效）
	 */
	public static int NOREGION = SelectProvinceWheelPopW.NOREGION;

	/**
	 * There is one delegate per wrapper, so the state set up by getInstance is the state that
	 * showPopw later uses.
	 */
	private SelectProvinceWheelPopW provinceW = new SelectProvinceWheelPopW();

	public void getInstance(Activity activity) {
		provinceW.getInstance(activity);
	}

	public PopupWindow showPopw(View parentView, SelectAreaWheelPopWOnClick onClick) {
		return provinceW.showPopw(parentView, toProvinceOnClick(onClick));
	}

	public PopupWindow showPopw(View parentView, int mode, SelectAreaWheelPopWOnClick onClick) {
		return provinceW.showPopw(parentView, mode, toProvinceOnClick(onClick));
	}

	private SelectProvinceWheelPopWonClick toProvinceOnClick(final SelectAreaWheelPopWOnClick onClick) {
		return new SelectProvinceWheelPopWonClick() {

			@Override
			public void sureOnClick(String provinceId, String cityId, String regionId, String provinceName, String cityName, String regionName) {
				// A "-1" for a level without options parses to -1, as the integer callback
				// expects. Any other non-numeric code throws NumberFormatException here.
				onClick.sureOnClick(Integer.parseInt(provinceId), Integer.parseInt(cityId), Integer.parseInt(regionId), provinceName, cityName, regionName);
			}

			@Override
			public void cancleOnClick() {
				onClick.cancleOnClick();
			}
		};
	}
}
