/*
 * Application subclass that, when the process starts, installs a crash handler and builds one
 * HTTPS client from a keystore chosen by the developer-mode flag. It then wraps that client in a
 * Volley request queue, attaches a persistent cookie store to the same client and prepares the
 * player configuration. The queue, cookie store and application context are kept in static fields,
 * so any code can reach them through the static accessors. Those accessors work only after
 * onCreate has run.
 */
package com.gallalio.zuoke.wencheka.tools.request;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.tools.network.ExtHttpClientStack;
import com.gallalio.zuoke.wencheka.tools.network.PersistentCookieStore;
import com.gallalio.zuoke.wencheka.tools.network.SslHttpClient;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.youku.CachedActivity;
import com.gallalio.zuoke.wencheka.ui.youku.CachingActivity;
import com.youku.player.YoukuPlayerBaseConfiguration;

import java.util.List;

import khandroid.ext.apache.http.cookie.Cookie;

public class VolleyQueueCookie extends Application {

    private static PersistentCookieStore cookieStore;
    private static RequestQueue requestQueue;
    private static SslHttpClient mHttpClient;
    private static Context context;
    public static YoukuPlayerBaseConfiguration configuration;

    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        // context must be assigned before getDeveloperModle is called on the next line, because
        // that method reads it to pick the keystore.
        context = getApplicationContext();
        if(getDeveloperModle()){
            mHttpClient = new SslHttpClient(getApplicationContext(), R.raw.digmeup, "DEV_KEYSTORE_PASSWORD");
        }
        else{
            mHttpClient = new SslHttpClient(getApplicationContext(), R.raw.client, "CLIENT_KEYSTORE_PASSWORD");
        }

        // The queue's network stack is built over mHttpClient, and the cookie store is attached
        // afterward to that same client object.
        requestQueue = Volley.newRequestQueue(getApplicationContext(),new ExtHttpClientStack(mHttpClient));
        cookieStore = new PersistentCookieStore(getApplicationContext());
        mHttpClient.setCookieStore(cookieStore);
        YoukuPlayInit();
    }

    private void YoukuPlayInit(){
        // Anonymous configuration subclass that points the player's caching and cached screens at
        // the app's own activities; configDownloadPath returns null.
        configuration = new YoukuPlayerBaseConfiguration(this) {
            @Override
            public Class<? extends Activity> getCachingActivityClass() {
                return CachingActivity.class;
            }

            @Override
            public Class<? extends Activity> getCachedActivityClass() {

                return CachedActivity.class;
            }

            @Override
            public String configDownloadPath() {

                return null;
            }

        };
    }

    public static RequestQueue getHttpQueues() {
        return requestQueue;
    }

    public static void cancelRequest(String tag){
        // Cancels the queued or in-flight requests tagged with tag, and needs onCreate to have
        // built the queue.
        requestQueue.cancelAll(tag);
     }

     public static  Cookie getCookie(){
         List<Cookie> cookies = cookieStore.getCookies();
         // Returns only the first stored cookie, or null when the store holds none.
         return cookies.size()>0 ? cookies.get(0) : null ;
     }

     public static  void clearCookie(){
         cookieStore.clear();

          // Reads the store back after clearing and logs the name of each cookie still present.
          List<Cookie> cookies = cookieStore.getCookies();
         for(Cookie cookie : cookies){
             Log.e("getCookieStoresa", cookie.getName());
         }
     }

    public static  Context getContext() {
        return context;
    }

    public static  boolean getDeveloperModle(){
        return Util.getDevelopModel(context);
    }


}
