/*
 * Integer form of the area choice, delivered by SelectAreaWheelPopW.
 */
package com.alvatix.selectarealib;

/**
 * SelectAreaWheelPopW 的回调：编码为整数，没有选项的一级为 -1，名称为 " "
 */
public interface SelectAreaWheelPopWOnClick {

	void sureOnClick(int provinceId, int cityId, int regionId, String provinceName, String cityName, String regionName);

	void cancleOnClick();
}
