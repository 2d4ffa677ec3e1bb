/*
 * Hands out a new Handler bound to the main looper on each call.
 */
package com.gallalio.zuoke.wencheka.share.qq;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
