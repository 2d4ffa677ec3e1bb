/*
 * Loads a bitmap for one ImageView on a pool thread and posts the outcome back through a Handler,
 * which sets either the bitmap or a fallback resource. The constructor tags the view with the URL,
 * builds the Handler and starts the lookup, so each instance serves a single request. The worker
 * reads the cache (only memory while scrolling). Otherwise it may download over HTTP, decode the
 * bytes and store them. Every path ends in sendResult. The Handler applies a result only while the
 * view's tag still equals this URL, so a reused view never shows an older request's image.
 */
package com.gallalio.zuoke.wencheka.tools.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.tools.request.DataRequest;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;

import java.util.ArrayList;
import java.util.List;

public class AsyncShowImg {
    private String url;
    private ImageView imageView;
    private int defaultResId;
    private Handler handler;
    /**
     * When true, only the memory cache is consulted and no download starts.
     */
    private boolean scrollState = false;
    private Context context;

    public AsyncShowImg(String url, ImageView imageView, int defaultResId, boolean scrollState, Context context) {
        // A null view leaves the instance inert: no tag, no Handler and no load.
        if (imageView != null) {
            this.url = url;
            this.imageView = imageView;
            this.defaultResId = defaultResId;
            this.scrollState = scrollState;
            this.context = context;
            // handleMessage compares against this tag, so a later AsyncShowImg on the same view
            // replaces it and the earlier request's results are dropped.
            imageView.setTag(url);
            // Must run before showImg, because the worker may call sendResult, which uses handler.
            // The no-argument Handler binds to the constructing thread's Looper, so construction
            // belongs on a thread that has one, normally the main thread.
            createHandler();
            showImg();
        }
    }

    private void showImg() {
        // Result code 1 makes the Handler show defaultResId.
        if (url == null || context == null) {
            sendResult(null, 1);
            return;
        }

        final LruDIskCache bitmapImgCache = LruDIskCache.create(context);

        new ThreadPool(context).addHighPriorityTask(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                if (scrollState) {
                    bitmap = bitmapImgCache.getBitmapFromMemoryCache(url);
                } else {
                    bitmap = bitmapImgCache.getBitmapFromCache(url);
                }
                if (bitmap != null) {
                    sendResult(bitmap, 0);
                } else if (!scrollState && url.startsWith("http")) {
                    // Only URLs beginning with "http" are fetched. Bytes arrive in ByteData and
                    // failures in Error, and both end in sendResult.
                    new DataRequest(DataRequest.Mthod.Download, url, "download", null) {
                        @Override
                        protected void ByteData(byte[] response) {
                            // Bytes that cannot be decoded give null, which is reported as failure
                            // and not cached.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
                            if (bitmap != null) {
                                sendResult(bitmap, 0);
                                // The view update is posted before the disk write, so caching does
                                // not hold back display.
                                bitmapImgCache.addBitmapToDisk(url, bitmap, response);
                            } else {
                                sendResult(null, 1);
                            }
                        }

                        @Override
                        protected void Error(VolleyError error) {
                            sendResult(null, 1);
                        }
                    };
                } else {
                    sendResult(null, 1);
                }
            }
        });
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The list layout comes from sendResult: index 0 is the bitmap, 1 the view
                        // and 2 the default resource id.
                        List hList = (List) msg.obj;
                        Bitmap h_bm = (Bitmap) hList.get(0);
                        ImageView h_iv = (ImageView) hList.get(1);
                        int h_id = (Integer) hList.get(2);

                        if (h_iv.getTag() != null && h_iv.getTag().equals(url)) {
                            if (h_bm != null) {
                                h_iv.setImageBitmap(h_bm);
                            } else {
                                // Code 0 with a null bitmap still falls back to the default
                                // resource.
                                h_iv.setImageResource(h_id);
                            }
                        }
                        break;
                    case 1:
                        List eList = (List) msg.obj;
                        ImageView e_iv = (ImageView) eList.get(1);
                        int e_id = (Integer) eList.get(2);

                        if (e_iv.getTag() != null && e_iv.getTag().equals(url)) {
                            e_iv.setImageResource(e_id);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    private void sendResult(Bitmap bitmap, int what) {
        // Callers run on pool threads; sending through handler moves the view update onto the
        // Handler's Looper thread.
        Message msg = new Message();
        msg.what = what;
        List list = new ArrayList();
        list.add(bitmap);
        list.add(imageView);
        list.add(defaultResId);
        msg.obj = list;
        handler.sendMessage(msg);
    }
}
