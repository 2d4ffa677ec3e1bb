// Stand-in for the Youku player SDK (com.youku.player.YoukuPlayerBaseConfiguration): the app's player set-up,
// naming its download screens and download folder.
package com.youku.player;

import android.app.Activity;
import android.app.Application;

public abstract class YoukuPlayerBaseConfiguration {
    public YoukuPlayerBaseConfiguration(Application context) {
    }

    public abstract Class<? extends Activity> getCachingActivityClass();

    public abstract Class<? extends Activity> getCachedActivityClass();

    public abstract String configDownloadPath();
}
