// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg): a shared message (the app shares web pages only).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
