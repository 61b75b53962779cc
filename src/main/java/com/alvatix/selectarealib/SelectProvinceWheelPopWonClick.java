/*
 * String form of the area choice; SelectAreaWheelPopW converts it to integers.
 */
package com.alvatix.selectarealib;

/**
 * SelectProvinceWheelPopW 的回调：编码为字符串，没有选项的一级为 "-1"，名称为 " "
 */
public interface SelectProvinceWheelPopWonClick {

	void sureOnClick(String provinceId, String cityId, String regionId, String provinceName, String cityName, String regionName);

	void cancleOnClick();
}
