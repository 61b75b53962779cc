/* Stand-in for the Weibo SDK's BaseResponse: the outcome (error code and message) the Weibo client sends back after a request. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
