/* Stand-in for the Weibo SDK's WeiboException: an error reported by the Weibo SDK. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
