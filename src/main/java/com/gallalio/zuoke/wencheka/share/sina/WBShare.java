/*
 * Sends a composed text straight to the Weibo app through a plain-text send intent limited to that
 * app's package. A toast is shown when the app is not installed.
 */
package com.gallalio.zuoke.wencheka.share.sina;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.gallalio.zuoke.wencheka.share.AppConstants;
import com.gallalio.zuoke.wencheka.share.qq.Util;

/**
 * Shares to Weibo when constructed: the title, description and link go to the Weibo app as a text share.
 */
public class WBShare {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public WBShare(Activity activity, Bundle bundle) {
        // The text is the title in 【】 brackets, then the description, a space and the link; a
        // missing extra appears as the word null.
        String text = "【" + bundle.getString(AppConstants.Share_Type.TITLE) + "】"
                + bundle.getString(AppConstants.Share_Type.DESCRIPTION) + " "
                + bundle.getString(AppConstants.Share_Type.TARGE_URL);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Util.toastMessage(activity, "没有安装微博");
        }
    }
}
