// Stand-in for the Youku player SDK (com.youku.player): plays a video by handing its URL to the device's
// video player (ACTION_VIEW, type video/*).
package com.youku.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YoukuPlayer {
    public static void play(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
