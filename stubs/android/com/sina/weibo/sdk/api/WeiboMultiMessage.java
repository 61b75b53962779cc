/* Stand-in for the Weibo SDK's WeiboMultiMessage: the content of one Weibo share, here its web page object. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
