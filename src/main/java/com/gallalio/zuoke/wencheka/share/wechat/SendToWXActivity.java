package com.gallalio.zuoke.wencheka.share.wechat;

import android.app.Activity;
import android.os.Bundle;

import com.gallalio.zuoke.wencheka.share.AppConstants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Sends the shared page from the extras to WeChat: "terrace" "wxf" to Moments, else to a chat. Every caller
 * shares a web page (sharetype WEBPAGE). Shows nothing and finishes at once.
 */
public class SendToWXActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID, false);
        api.registerApp(AppConstants.WX_APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = bundle.getString(AppConstants.Share_Type.TARGE_URL);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = bundle.getString(AppConstants.Share_Type.TITLE);
        msg.description = bundle.getString(AppConstants.Share_Type.DESCRIPTION);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = "wxf".equals(bundle.getString("terrace"))
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        finish();
    }
}
