// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): a web-page message is handed to the
// WeChat app (com.tencent.mm) as an ACTION_SEND text intent, to its chat or its Moments share screen by scene.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored here; the SDK uses it to verify the signature of the installed
     * WeChat app.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                // Always succeeds here by only storing the id, whereas the SDK registers it with
                // WeChat.
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                WXMediaMessage message = req.message;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setClassName(WECHAT_PACKAGE, req.scene == SendMessageToWX.Req.WXSceneTimeline
                        ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI");
                intent.putExtra("appid", registeredAppId);
                intent.putExtra("transaction", req.transaction);
                intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
                intent.putExtra(Intent.EXTRA_TEXT, message.description + "\n" + message.mediaObject.webpageUrl);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
