package com.gallalio.zuoke.wencheka.ui.youku;

import com.gallalio.zuoke.wencheka.R;

import java.io.File;

/**
 * The player's running downloads (named by the Youku configuration in VolleyQueueCookie): the
 * unfinished files of the app's video folder.
 */
public class CachingActivity extends CachedActivity {

    @Override
    int title() {
        return R.string.youku_caching;
    }

    @Override
    boolean accept(File file) {
        return file.getName().endsWith(PART);
    }

    @Override
    void onFileClick(File file) {
    }
}
