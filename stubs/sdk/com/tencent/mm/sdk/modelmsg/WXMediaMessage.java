// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg): the content of a share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;

    /** The share goes nowhere here, so the object is not kept. */
    public WXMediaMessage(IMediaObject mediaObject) {
    }
}
