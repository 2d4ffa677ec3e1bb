/*
 * Uploads one or more files plus text fields as a multipart POST over a plain Apache HTTP client,
 * outside Volley, and reports progress through a listener. The entity field is created before
 * either constructor body runs, with this object as its progress listener. Both constructors end
 * in buildMultipartEntity, which adds the parts, records the total length and queues SubmitPost on
 * a high-priority pool task. The upload therefore starts as soon as the object is built. Success,
 * failure and progress all go to the single UploadVideoListener.
 */
package com.gallalio.zuoke.wencheka.tools.request;

import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.tools.network.MyMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import khandroid.ext.apache.http.HttpEntity;
import khandroid.ext.apache.http.HttpResponse;
import khandroid.ext.apache.http.ParseException;
import khandroid.ext.apache.http.client.HttpClient;
import khandroid.ext.apache.http.client.methods.HttpPost;
import khandroid.ext.apache.http.entity.mime.HttpMultipartMode;
import khandroid.ext.apache.http.entity.mime.content.FileBody;
import khandroid.ext.apache.http.entity.mime.content.StringBody;
import khandroid.ext.apache.http.impl.client.DefaultHttpClient;
import khandroid.ext.apache.http.util.EntityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostUploadVideoJsonObjectRequest implements
		MyMultipartEntity.ProgressListener {
	private UploadVideoListener mUploadListener;
	private List<File> mFileParts;
	private String mFilePartName;
	private Map<String, String> mParams;
	private String mUrl;
	/**
	 * This holds the total that transferred reports progress against. It is set once, after every
	 * part has been added.
	 */
	private long length ;
    //上传视屏MyMultipartEntity
    private MyMultipartEntity entity = new MyMultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE, null,
            Charset.forName("UTF-8"),this);
	/**
	 * A null file leaves the part list empty, so only the text fields are sent.
	 */
	public PostUploadVideoJsonObjectRequest(String url, String filePartName,
			File file, Map<String, String> params, UploadVideoListener listener) {
		mUploadListener = listener;
        mFileParts = new ArrayList<File>();
        if(file != null) {
            mFileParts.add(file);
        }
		mUrl = url;
		mFilePartName = filePartName;
		mParams = params;
		buildMultipartEntity();
	}

	public PostUploadVideoJsonObjectRequest(String url, String filePartName,
			 List<File> files,Map<String, String> params, UploadVideoListener listener){
        mUploadListener = listener;
        mUrl = url;
        mFilePartName = filePartName;
        // The caller's list is kept as the same reference rather than copied; a null or empty list
        // adds no file parts.
        mFileParts  = files;
        mParams = params;
        buildMultipartEntity();
    }

	/**
	 * Every file is added under the same part name, ahead of the text fields, and each value is
	 * encoded as UTF-8.
	 */
	private void buildMultipartEntity(){
		if(mFileParts != null && mFileParts.size() > 0) {
            for(File file : mFileParts) {
                entity.addPart(mFilePartName, new FileBody(file));
            }
		}
		
		try{
			if(mParams != null && mParams.size() > 0) {
				for(Map.Entry<String, String> entry: mParams.entrySet()) {
					entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				}
			}
		} catch (UnsupportedEncodingException e) {
	        Response.error(new ParseError(e));
	    }
		// The whole body, text fields included, as the transferred count covers all of it.
		length = entity.getContentLength();
		
		// The POST is queued only after the entity is complete, so SubmitPost always sees every
		// part and the final length.
		ThreadPool.addHighPriorityTask(new Runnable() {
			
			@Override
			public void run() {
				SubmitPost();
			}
		});
		
	}
	
	
	
	public void SubmitPost(){
		// A new client is made for each upload and its connection manager is shut down in the
		// finally block. Any exception from that shutdown is swallowed.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(mUrl);
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only status 200 counts as success; any other code calls uploadVideoError without
			// reading the body.
			if ( statusCode== 200) {
				Log.v("UploadStatusCode", "statusCode = " + statusCode);
				HttpEntity resEntity = response.getEntity();

				// The body is read fully into a string and must parse as a JSON object. Otherwise
				// the JSONException branch reports an error.
				String str = EntityUtils.toString(resEntity);
				EntityUtils.consume(resEntity);
				// The listener callbacks run on the pool thread that executes SubmitPost, not on
				// the main thread.
				mUploadListener.uploadVideoSuccess(new JSONObject(str));
			} else{
				Log.e("UploadStatusCode", "statusCode = " + statusCode);
				mUploadListener.uploadVideoError();
			}

		} catch (ParseException e) {
			e.printStackTrace();
			mUploadListener.uploadVideoError();
		} catch (IOException e) {
			e.printStackTrace();
			mUploadListener.uploadVideoError();
		} catch (JSONException e) {
			e.printStackTrace();
			mUploadListener.uploadVideoError();
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
	}
	
	/**
	 * Each upload ends in exactly one of uploadVideoSuccess or uploadVideoError, after any number
	 * of onUploadVideo progress calls.
	 */
	public static interface UploadVideoListener {
		public void onUploadVideo(long totalLength ,long loadLength);
		public void uploadVideoSuccess(JSONObject jsonObject);
		public void uploadVideoError();
	}

	@Override
	public void transferred(long num) {
		// Each progress report pairs the fixed total length with the running count passed in by
		// the entity.
		mUploadListener.onUploadVideo(length, num);
	}
}
