/*
 * Volley request that passes response.data to the listener as-is and takes its cache entry from
 * the response headers. The constructor's map is returned by getParams for Volley to form-encode
 * as the body of POST or PUT.
 */
package com.gallalio.zuoke.wencheka.tools.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Request whose reply is handed on as the raw response bytes.
 */
public class DownloadByteRequest extends Request<byte[]> {
    private Response.Listener<byte[]> mListener;
    private Map<String, String> mMap;

    public DownloadByteRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, Map<String, String> map) {
        super(method, url, errorListener);
        mListener = listener;
        mMap = map;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // May be null, in which case Volley sends no form body.
        return mMap;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The bytes are not copied or decoded; an empty body is delivered as an empty array.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
