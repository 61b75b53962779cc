/* Stand-in for the WeChat SDK's WXMediaMessage: a message to share (title, description, thumbnail bytes) around one media object. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /** What a WXMediaMessage can carry, such as WXWebpageObject. */
    public interface IMediaObject {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
