/*
 * Answers questions about the currently active network. Each method asks ConnectivityManager
 * afresh, and a network that exists but is not connected counts as none.
 */
package com.gallalio.zuoke.wencheka.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network (needs ACCESS_NETWORK_STATE).
 */
public class PhoneNet {

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns null both when there is no network and when one is still connecting, so callers
        // only test for null.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return active(context) != null;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A mobile-data connection.
     */
    public static boolean is3rd(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
