/*
 * Sends a POST whose form parameters come from a caller-supplied map, and parses the response body
 * as a JSON array. Volley calls getParams to build the body, then parseNetworkResponse on a worker
 * thread. Parse failures become ParseError for the error listener, and parsed results pass through
 * deliverResponse to the success listener.
 */
package com.gallalio.zuoke.wencheka.tools.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayPostRequest extends Request<JSONArray> {
    private Response.Listener<JSONArray> mListener;
    private Map<String, String> mMap;

    public JsonArrayPostRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, String> map) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
    }

    /**
     * The map is returned as given; a null map means Volley sends no parameter body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> result;
        try {
            Log.e("jsonArrayRequest", "header: " + response.headers.toString());
            // The body is decoded as UTF-8 whatever charset the response headers declare. Both the
            // headers and the full body are written to the error log first.
            String json = new String(response.data, "utf-8");
            Log.e("jsonArrayRequest", "data: " + json);
            JSONArray jsonArray = new JSONArray(json);
            // Cache metadata is taken from the response headers, so Volley may cache this result
            // according to them.
            result = Response.success(jsonArray, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        // A null success listener would throw here at delivery time.
        mListener.onResponse(response);
    }
}
