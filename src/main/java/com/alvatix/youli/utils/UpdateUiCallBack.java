package com.alvatix.youli.utils;

/** 计步服务回调：步数变化时通知界面 */
public interface UpdateUiCallBack {

    /** step 为服务启动以来走的步数 */
    void updateUi(int step);
}
