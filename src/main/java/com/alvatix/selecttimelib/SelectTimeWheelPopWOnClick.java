/*
 * Receives the chosen date and time, or a cancel, after the popup has closed.
 */
package com.alvatix.selecttimelib;

/** SelectTimeWheelPopW 的按钮回调 */
public interface SelectTimeWheelPopWOnClick {

	/** 确定：月份为 1-12；NOHOURS 模式下 hour、minute 为 0 */
	void sureOnClick(int year, int month, int day, int hour, int minute);

	void cancleOnClick();
}
