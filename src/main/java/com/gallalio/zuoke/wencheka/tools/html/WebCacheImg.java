/*
 * Gives a web page local copies of remote images kept in a disk cache, through a JavaScript
 * interface. The page calls webCacheImg with an image URL and gets a cached file's path back at
 * once. Otherwise a download starts, and its result reaches the page through the page's java2js or
 * imgloaderr function. Only one of the two WebView fields is set, depending on which constructor
 * was used.
 */
package com.gallalio.zuoke.wencheka.tools.html;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.tools.request.DataRequest;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.widget.InnerWebView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WebCacheImg {
    private final LruDIskCache bitmapImgCache;
    private InnerWebView webView = null;
    private WebView plainWebView = null;
    String imgpath;
    Context context;

    public WebCacheImg(Context context, WebView webView) {
        this.context = context;

        bitmapImgCache = LruDIskCache.create(context);
        this.plainWebView = webView;
        requestCounts=Collections.synchronizedMap(new HashMap<String,Integer>());
    }

    public WebCacheImg(Context context, InnerWebView webView) {
        this.context = context;
        this.webView = webView;
        bitmapImgCache = LruDIskCache.create(context);
        requestCounts=Collections.synchronizedMap(new HashMap<String,Integer>());
    }
    /**
     * Counts calls per URL: 0 after the first, 1 after the second, and so on; the error callback
     * reads it to limit failure reports.
     */
    private Map<String,Integer> requestCounts;

    // 转义后放入 JavaScript 单引号字符串
    private static String jsEscape(String s) {
        // Backslashes are doubled before quotes are escaped; otherwise the backslash added for a
        // quote would be doubled too. E.g. a'b becomes a\'b.
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'");
    }

    @JavascriptInterface
    public String webCacheImg(String weburl) {
        if(!requestCounts.containsKey(weburl)){
            requestCounts.put(weburl,0);
        }else{
            requestCounts.put(weburl,requestCounts.get(weburl)+1);
        }
        // One-element arrays let the anonymous request class write into them, since captured
        // locals must be effectively final.
        File[] path = {new File(bitmapImgCache.getFromCacheUrl(
                "bitmap", weburl + ".jpg"))};
        final String[] cacheUrl = {null};
        // Non-http URLs, and http ones already on disk, skip the download and get the cache path,
        // even when no file exists there for a non-http URL.
        if (weburl.startsWith("http") && !FileOperation.isFileExist(path[0])) {
            new DataRequest(DataRequest.Mthod.Download, weburl, "download", null) {
                @Override
                protected void ByteData(byte[] b) {
                    cacheUrl[0] = bitmapImgCache.addToDisk(
                            "bitmap", weburl + ".jpg", b);
                    if (webView != null) {
                        webView.loadUrl("javascript:java2js('"
                                + jsEscape(weburl) + "','" + jsEscape(cacheUrl[0]) + "')");
                    } else if (plainWebView != null) {
                        plainWebView.loadUrl("javascript:java2js('"
                                + jsEscape(weburl) + "','" + jsEscape(cacheUrl[0]) + "')");
                    }
                }

                @Override
                protected void Error(VolleyError error) {
                    // Only the first two calls for a URL (counts 0 and 1) report a failure to the
                    // page; later failures stay silent.
                    if(requestCounts.get(weburl)<2){
                        if (webView != null) {
                            webView.loadUrl("javascript:imgloaderr('"
                                    + jsEscape(weburl) + "')");
                        } else if (plainWebView != null) {
                            plainWebView.loadUrl("javascript:imgloaderr('"
                                    + jsEscape(weburl) + "')");
                        }
                    }
                }
            };
            // Holds the cached path only if ByteData has already run by this point; otherwise it
            // is null, and the page gets the path through java2js.
            return cacheUrl[0];
        } else {
            return path[0].toString();
        }
    }
}
