// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPI): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the message to WeChat; false when WeChat does not take it. */
    boolean sendReq(SendMessageToWX.Req req);
}
