/*
 * Holds one step of a withdrawal's progress: a time, a step name and an IsOpen flag, all as
 * strings.
 */
package com.alvatix.youli.mine.bean;

//提现进度
public class WithdrawalProgressBean {
    String DateTime;
    String ProgressName;
    String IsOpen;

    public String getDateTime() {
        return DateTime;
    }

    /**
     * Needs no this because the parameter name differs from the field only in case.
     */
    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getProgressName() {
        return ProgressName;
    }

    public void setProgressName(String progressName) {
        ProgressName = progressName;
    }

    public String getIsOpen() {
        return IsOpen;
    }

    public void setIsOpen(String isOpen) {
        IsOpen = isOpen;
    }
}
