package com.alvatix.youli.wxapi.func;

/**
 * Each constant maps to one WeChat scene in shareWX.
 */
public enum ShareType {
    shareWechat, // chat session
    shareTimeLine, // moments timeline
    shareFavorite // favorites
}
