/*
 * Callbacks for the street popup: the confirmed wheel index, or a cancel.
 */
package com.alvatix.selectarealib;

public interface SelectStreetWheelPopWOnClick {
	public void sureOnClick(int index);
	public void cancleOnClick();
}
