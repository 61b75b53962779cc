/*
 * Receives the chosen item, or a cancel, after the popup has closed.
 */
package com.alvatix.selecttimelib;

/** SelectWheelPopW 的按钮回调 */
public interface SelectWheelPopWOnClick {

	/** 确定：选中项的下标和文字 */
	void sureOnClick(int index, String text);

	void cancleOnClick();
}
