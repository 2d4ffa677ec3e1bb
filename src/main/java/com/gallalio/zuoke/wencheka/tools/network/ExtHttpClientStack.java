/*
 * Adapts Volley's network layer to the Apache-style HttpClient. executeRequest turns a Volley
 * Request into an Apache request through createRequest and setBody. It then copies headers, sets
 * the read timeout, and executes the request on the shared client. Finally it converts the status,
 * headers and fully read body into Volley's HttpResponse.
 */
package com.gallalio.zuoke.wencheka.tools.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import khandroid.ext.apache.http.Header;
import khandroid.ext.apache.http.HttpEntity;
import khandroid.ext.apache.http.client.HttpClient;
import khandroid.ext.apache.http.client.methods.HttpDelete;
import khandroid.ext.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import khandroid.ext.apache.http.client.methods.HttpGet;
import khandroid.ext.apache.http.client.methods.HttpPost;
import khandroid.ext.apache.http.client.methods.HttpPut;
import khandroid.ext.apache.http.client.methods.HttpUriRequest;
import khandroid.ext.apache.http.entity.ByteArrayEntity;
import khandroid.ext.apache.http.params.HttpConnectionParams;
import khandroid.ext.apache.http.util.EntityUtils;

/**
 * Volley stack that sends every request through the shared client, so its cookie store and
 * client certificate apply.
 */
public class ExtHttpClientStack extends BaseHttpStack {
    /**
     * Supplied by the caller and shared with other users of the client; this class never closes or
     * shuts it down.
     */
    private final HttpClient mClient;

    public ExtHttpClientStack(HttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createRequest(request);
        // Volley's additional headers, such as cache validators, are set first; setHeader replaces
        // existing values, so the request's own headers win when a name repeats.
        for (Map.Entry<String, String> e : additionalHeaders.entrySet()) {
            httpRequest.setHeader(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            httpRequest.setHeader(e.getKey(), e.getValue());
        }
        // The connection timeout is the shared client's (SslHttpClient); the read timeout is the request's.
        HttpConnectionParams.setSoTimeout(httpRequest.getParams(), request.getTimeoutMs());

        khandroid.ext.apache.http.HttpResponse response = mClient.execute(httpRequest);
        List<com.android.volley.Header> headers = new ArrayList<com.android.volley.Header>();
        for (Header h : response.getAllHeaders()) {
            headers.add(new com.android.volley.Header(h.getName(), h.getValue()));
        }
        int status = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        // A response without an entity, such as one to a 204, is passed on with no content stream.
        if (entity == null) {
            return new HttpResponse(status, headers);
        }
        // Read at once so the pooled connection goes back even when Volley skips the body.
        byte[] data = EntityUtils.toByteArray(entity);
        // The length comes from the buffered array, not from the response's Content-Length header.
        return new HttpResponse(status, headers, data.length, new ByteArrayInputStream(data));
    }

    @SuppressWarnings("deprecation")
    private static HttpUriRequest createRequest(Request<?> request) throws AuthFailureError {
        String url = request.getUrl();
        switch (request.getMethod()) {
            // Legacy method: the request is sent as POST when getPostBody returns data, and as GET
            // otherwise.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody == null) {
                    return new HttpGet(url);
                }
                HttpPost oldPost = new HttpPost(url);
                setBody(oldPost, postBody, request.getPostBodyContentType());
                return oldPost;
            case Request.Method.GET:
                return new HttpGet(url);
            case Request.Method.DELETE:
                return new HttpDelete(url);
            case Request.Method.POST:
                HttpPost post = new HttpPost(url);
                setBody(post, request.getBody(), request.getBodyContentType());
                return post;
            case Request.Method.PUT:
                HttpPut put = new HttpPut(url);
                setBody(put, request.getBody(), request.getBodyContentType());
                return put;
            // HEAD, OPTIONS, TRACE and PATCH are not mapped, so they reach this branch and throw.
            default:
                throw new IllegalStateException("Unknown request method " + request.getMethod());
        }
    }

    /**
     * A null body sets neither the entity nor Content-Type, so POST or PUT goes out with no body.
     */
    private static void setBody(HttpEntityEnclosingRequestBase httpRequest, byte[] body, String contentType) {
        if (body != null) {
            httpRequest.setHeader("Content-Type", contentType);
            httpRequest.setEntity(new ByteArrayEntity(body));
        }
    }
}
