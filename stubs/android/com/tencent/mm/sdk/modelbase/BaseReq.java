/* Stand-in for the WeChat SDK's BaseReq: a request to WeChat, named by its transaction id. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
