/*
 * Multipart upload whose body is built once in the constructor as a MyMultipartEntity, with this
 * request as its progress listener. Volley calls getBodyContentType and getBody. getBody writes
 * the entity into memory, which drives transferred with running byte counts. Each count is posted
 * to the main thread and reported with mTotalLength. Reply parsing is inherited from
 * JsonObjectPostRequest.
 */
package com.gallalio.zuoke.wencheka.tools.request;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.gallalio.zuoke.wencheka.tools.network.MyMultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import khandroid.ext.apache.http.entity.mime.HttpMultipartMode;
import khandroid.ext.apache.http.entity.mime.content.FileBody;
import khandroid.ext.apache.http.entity.mime.content.StringBody;

import org.json.JSONObject;

/**
 * Multipart upload through the Volley queue: each file under filePartName plus each param as a
 * UTF-8 text part, answered as a JsonObjectPostRequest. Progress goes to the UploadListener on the main thread.
 */
public class PostUploadJsonObjectRequest extends JsonObjectPostRequest implements MyMultipartEntity.ProgressListener {
    /**
     * Progress must reach the UploadListener on the main thread, but transferred runs on whichever
     * thread calls getBody.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UploadListener mUploadListener;
    private final MyMultipartEntity mEntity;
    /**
     * Measured once, after all parts are added in the constructor.
     */
    private final long mTotalLength;

    public PostUploadJsonObjectRequest(String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener,
                                       String filePartName, File file, Map<String, String> params, UploadListener uploadListener) {
        this(url, errorListener, listener, filePartName, singleFile(file), params, uploadListener);
    }

    public PostUploadJsonObjectRequest(String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener,
                                       String filePartName, List<File> files, Map<String, String> params, UploadListener uploadListener) {
        // The null map leaves form params empty; params go into the multipart entity instead.
        super(url, listener, errorListener, null);
        mUploadListener = uploadListener;
        Charset utf8 = Charset.forName("UTF-8");
        // With a null boundary the entity creates its own; getBodyContentType reads it from this
        // same entity, so header and body agree.
        mEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8, this);
        if (files != null) {
            for (File f : files) {
                // Every file is added under the same part name, for example two "pic" parts for
                // two files.
                mEntity.addPart(filePartName, new FileBody(f));
            }
        }
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    mEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), utf8));
                }
            } catch (UnsupportedEncodingException e) {
                VolleyLog.e(e, "upload params");
            }
        }
        mTotalLength = mEntity.getContentLength();
    }

    private static List<File> singleFile(File file) {
        List<File> files = new ArrayList<File>();
        // A null file gives an empty list, so only the params are uploaded.
        if (file != null) {
            files.add(file);
        }
        return files;
    }

    @Override
    public String getBodyContentType() {
        // The value includes the boundary, which must match the one written by getBody.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body is buffered here, so progress counts bytes written into this buffer; each
        // call to getBody writes and reports again from zero.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            // After an IOException the bytes written before the failure are still returned as the
            // body.
            VolleyLog.e(e, "upload body");
        }
        return bos.toByteArray();
    }

    @Override
    public void transferred(final long num) {
        // Each write posts its own runnable; the main Handler runs them in order, so counts arrive
        // increasing.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The UploadListener must not be null, or this runnable throws on the main thread.
                mUploadListener.onUpload(mTotalLength, num);
            }
        });
    }

    public interface UploadListener {
        /**
         * length is cumulative, so length divided by totalLength gives the fraction written.
         */
        void onUpload(long totalLength, long length);
    }
}
