/*
 * Builds one Volley request per instance and queues it from within the constructor, picking the
 * kind from a Mthod code. Each private builder makes a fresh adapter listener that forwards the
 * parsed response to an overridable hook (StringData, JsonData, JsonArrayData or ByteData). It
 * sets a retry policy with no retries, tags the request so it can be cancelled, and adds it to the
 * shared queue from VolleyQueueCookie. A subclass overrides the hook that matches its code and
 * must implement Error. Failures also go to a timestamped file in the cache directory and to
 * logcat.
 */
package com.gallalio.zuoke.wencheka.tools.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.gallalio.zuoke.wencheka.base.FileOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简单的网络请求封装 - 包括http请求, 文件上传, 文件下载
 * <p/>
 */
public abstract class DataRequest {
    /**
     * Only the builder picked by the constructor assigns one of these; upload and download
     * requests are held in locals instead.
     */
    private StringRequest stringRequest;
    private Request<JSONObject> jsonRequest;
    private Request<JSONArray> jsonArrayRequest;

    /**
     * Field initializers run before the constructor body, so these defaults are already set when
     * the switch starts a request. Ordinary requests time out after (minute * 60 + second) * 1000
     * ms, which is 60000 ms by default.
     */
    private int waitResponseMinute = 1;
    private int waitResponseSecond = 0;

    /**
     * @param method   请求方式, 见 Mthod
     * @param tag      取消请求时候的标记
     * @param params   请求的参数
     * @param fileName 上传文件时的表单字段名
     * @param uploadListener  上传文件的监听器
     * @param file     上传的文件对象
     */
    public DataRequest(int method, String requestUrl, String tag, Map<String, String> params, String fileName, File file, List<File> fileList, PostUploadJsonObjectRequest.UploadListener uploadListener) {
        // A code that matches no case falls through, so nothing is queued and no callback ever
        // fires.
        switch (method) {
            case Mthod.StringGet:
                this.StringRequestGet(requestUrl, tag);
                break;
            case Mthod.StringPost:
                this.StringRequestPost(requestUrl,  tag, params);
                break;
            case Mthod.JsonGet:
                this.JsonRequestGet(requestUrl, tag);
                break;
            case Mthod.JsonPost:
                this.JsonRequestPost(requestUrl, tag, params);
                break;
            case Mthod.JsonArrayPost:
                this.JsonArrayRequestPost(requestUrl,  tag, params);
                break;
            case Mthod.Upload:
                this.upload(requestUrl,  tag, fileName, file, params, uploadListener);
                break;
            case Mthod.Download:
                this.Download(requestUrl,  tag, params);
                break;
            case Mthod.Uploads:
                this.upload(requestUrl,  tag, fileName, fileList, params, uploadListener);
                break;
        }
    }

    /**
     * 默认minute=1, second=0
     */
    public DataRequest(int method, String requestUrl, String tag) {
        // The optional arguments are passed as null, so this form only suits codes that need a URL
        // and tag alone.
        this(method, requestUrl,  tag, null, null, null,null, null);
    }

    public DataRequest(int method, String requestUrl, String tag, Map<String, String> params) {
        this(method, requestUrl,  tag, params, null, null, null, null);
    }

    public DataRequest(int method, String requestUrl, String tag, Map<String, String> params, boolean isEncoding) {
        this(method, requestUrl,  tag, params, null, null, null, null);
    }


    public DataRequest(String requestUrl, String tag, Map<String,String> params, String fileName, File file, PostUploadJsonObjectRequest.UploadListener uploadListener) {
        // The code is fixed to Upload, so the single file goes to the file-based upload builder.
        this(Mthod.Upload, requestUrl,  tag, params, fileName, file,null, uploadListener);
    }

    public DataRequest(String requestUrl, String tag, Map<String,String> params, String fileName, List<File>  fileList, PostUploadJsonObjectRequest.UploadListener uploadListener) {
        // The code is fixed to Uploads, so every file in the list is sent under the same form
        // field name.
        this(Mthod.Uploads, requestUrl,  tag, params, fileName,null, fileList, uploadListener);
    }
    /**
     * ===============数据的回调
     */
    protected void StringData(String responseString) {
    }

    /**
     * JsonData receives the results for JsonGet, JsonPost, Upload and Uploads. The default does
     * nothing, so a subclass overrides only the hook that its code produces.
     */
    protected void JsonData(JSONObject jsonObject) {
    }

    protected void JsonArrayData(JSONArray jsonArray) {
    }

    /**
     * This is where Download results arrive, as the raw response bytes.
     */
    protected void ByteData(byte[] bytes) {
    }

    /**
     * 网络异常回调
     */
    protected abstract void Error(VolleyError volleyError);

    /**
     * ---------------------------------------
     * 根据不同的方法访问网络
     */
    private void StringRequestGet(String requestUrl, String tag) {
        this.stringRequest = new StringRequest(Request.Method.GET, requestUrl, StringListener(), ErrorListener(requestUrl));
        // Max retries is 0 and the backoff is 1.0, so a request that times out fails once and goes
        // straight to the error listener.
        this.stringRequest.setRetryPolicy(new DefaultRetryPolicy((waitResponseMinute * 60 + waitResponseSecond) * 1000, 0, 1.0F));
        this.stringRequest.setTag(tag);
        this.stringRequest.setTag(tag);
        VolleyQueueCookie.getHttpQueues().add(this.stringRequest);
    }

    private void StringRequestPost(String requestUrl,  String tag, final Map<String, String> params) {
        // The anonymous subclass returns the captured map from getParams, which Volley sends as
        // the form-encoded POST body.
        this.stringRequest = new StringRequest(Request.Method.POST, requestUrl, StringListener(), ErrorListener(requestUrl)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        this.stringRequest.setRetryPolicy(new DefaultRetryPolicy((waitResponseMinute * 60 + waitResponseSecond) * 1000, 0, 1.0F));
        this.stringRequest.setTag(tag);
        VolleyQueueCookie.getHttpQueues().add(this.stringRequest);
    }

    private void JsonRequestGet(String requestUrl, String tag) {
        this.jsonRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null, JsonListener(), ErrorListener(requestUrl));
        this.jsonRequest.setRetryPolicy(new DefaultRetryPolicy((waitResponseMinute * 60 + waitResponseSecond) * 1000, 0, 1.0F));
        this.jsonRequest.setTag(tag);
        VolleyQueueCookie.getHttpQueues().add(this.jsonRequest);
    }

    private void JsonRequestPost(String requestUrl, String tag, final Map<String, String> params) {
        // The params are handed to the custom request, which is responsible for turning them into
        // the body.
        this.jsonRequest = new JsonObjectPostRequest(requestUrl, JsonListener(), ErrorListener(requestUrl), params) {
        };
        this.jsonRequest.setRetryPolicy(new DefaultRetryPolicy((waitResponseMinute * 60 + waitResponseSecond) * 1000, 0, 1.0F));
        this.jsonRequest.setTag(tag);
        VolleyQueueCookie.getHttpQueues().add(this.jsonRequest);
    }

    private void JsonArrayRequestPost(final String requestUrl, String tag, final Map<String, String> params) {
        // The response body must be a JSON array; the request class parses it and delivers it to
        // JsonArrayData.
        this.jsonArrayRequest = new JsonArrayPostRequest(requestUrl, JsonArrayListener(), ErrorListener(requestUrl), params);
        this.jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy((waitResponseMinute * 60 + waitResponseSecond) * 1000, 0, 1.0F));
        this.jsonArrayRequest.setTag(tag);
        VolleyQueueCookie.getHttpQueues().add(this.jsonArrayRequest);
    }

    private void upload(final String requestUrl, String tag, final String fileName, final File file, final Map<String, String> params, PostUploadJsonObjectRequest.UploadListener uploadListener) {
        // This constructor takes the error listener before the success listener, the reverse of
        // the other request types.
        PostUploadJsonObjectRequest uploadRequest = new PostUploadJsonObjectRequest(requestUrl, ErrorListener(requestUrl), JsonListener(), fileName, file, params, uploadListener);
       // Uploads multiply only the minutes by 20, giving (1 * 60 * 20 + 0) * 1000 = 1,200,000 ms
       // by default. A seconds value is still added once, not twenty times.
       uploadRequest.setRetryPolicy(new DefaultRetryPolicy((waitResponseMinute * 60 * 20 + waitResponseSecond) * 1000, 0, 1.0F));
       uploadRequest.setTag(tag);
       VolleyQueueCookie.getHttpQueues().add(uploadRequest);
    }

    private void upload(final String requestUrl, String tag, final String fileName, final List<File> fileList, final Map<String, String> params, PostUploadJsonObjectRequest.UploadListener uploadListener) {
        PostUploadJsonObjectRequest uploadRequest = new PostUploadJsonObjectRequest(requestUrl, ErrorListener(requestUrl), JsonListener(), fileName, fileList, params, uploadListener);
        uploadRequest.setRetryPolicy(new DefaultRetryPolicy((waitResponseMinute * 60 * 20 + waitResponseSecond) * 1000, 0, 1.0F));
        uploadRequest.setTag(tag);
        VolleyQueueCookie.getHttpQueues().add(uploadRequest);
    }

    private void Download(final String requestUrl, String tag, final Map<String, String> params) {
        // Downloads are sent as POST with the params, and the byte result goes to ByteData. They
        // share the 20-minute timeout used by uploads.
        DownloadByteRequest downloadRequest = new DownloadByteRequest(Request.Method.POST, requestUrl, ByteListener(), ErrorListener(requestUrl), params);
        downloadRequest.setRetryPolicy(new DefaultRetryPolicy((waitResponseMinute * 60 * 20 + waitResponseSecond) * 1000, 0, 1.0F));
        downloadRequest.setTag(tag);
        VolleyQueueCookie.getHttpQueues().add(downloadRequest);
    }

    /**
     * ---------------------------------------
     * The response data back listener
     */
    private Response.Listener<String> StringListener() {
        // A new adapter is made for each request; it calls back into this instance, so the
        // subclass hook runs on Volley's delivery path.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StringData(response);
            }
        };
        return listener;
    }

    private Response.Listener<JSONObject> JsonListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JsonData(response);
            }

        };
        return listener;
    }

    private Response.Listener<JSONArray> JsonArrayListener() {
        Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                JsonArrayData(response);
            }

        };
        return listener;
    }

    private Response.Listener<byte[]> ByteListener() {
        Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {

            @Override
            public void onResponse(byte[] response) {
                ByteData(response);
            }

        };
        return listener;
    }

    /**
     * ---------------------------------------
     * The response error back listener
     */
    private Response.ErrorListener ErrorListener(final String errUrl) {
        // The subclass Error runs first, then the failure is saved to a file and logged. If Error
        // throws, the later steps never run.
        Response.ErrorListener listener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Error(volleyError);
                saveInfo("requestUrl = " + errUrl + ", \nrequestError = " + volleyError.toString());
                Log.e("dataRequestError", errUrl);
                Log.e("dataRequestError", volleyError.toString());
            }
        };
        return listener;
    }

    private String saveInfo(String info) {
        // The current time in milliseconds is the file name, so two errors in the same millisecond
        // write to the same file.
        String filename = String.valueOf(System.currentTimeMillis());
        // Files go in a "tmp" folder under the cache path for the context held by
        // VolleyQueueCookie, and the folder is created if it is missing.
        String filePath = FileOperation.getCachePath(VolleyQueueCookie.getContext())
                + File.separator + "tmp" + File.separator;
       try {
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
           FileOutputStream fos = new FileOutputStream(filePath + filename);
           // getBytes() with no argument encodes the text with the platform default charset.
           fos.write(info.getBytes());
           fos.close();
       } catch (IOException e) {
           Log.e("dataRequestSaveError", "an error occured while writing file...",
                   e);
       }
       // The path is returned whether or not the write succeeded, because an IOException is only
       // logged.
       return filePath + filename;
    }
    /**
     * ---------------------------------------
     * Request methods
     */
    public interface Mthod {
        /**
         * These values are what the main constructor's switch compares against; any other value
         * starts no request.
         */
        int StringGet = 0;
        int StringPost = 1;
        int JsonGet = 2;
        int JsonPost = 3;
        int JsonArrayPost = 4;
        int Upload = 5;
        int Download = 6;
        int Uploads = 7;
    }
}
