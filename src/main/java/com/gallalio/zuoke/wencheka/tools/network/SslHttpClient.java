/*
 * Builds the shared DefaultHttpClient on a pooled connection manager. Its scheme registry maps
 * http to plain sockets and https to an SslTwoSocketFactory built from the keystore resource and
 * password. createParams sets the default timeouts. Both helpers are static because they run
 * inside the super(...) call, before the instance exists.
 */
package com.gallalio.zuoke.wencheka.tools.network;

import android.content.Context;

import java.security.GeneralSecurityException;

import khandroid.ext.apache.http.client.params.ClientPNames;
import khandroid.ext.apache.http.conn.ClientConnectionManager;
import khandroid.ext.apache.http.conn.scheme.PlainSocketFactory;
import khandroid.ext.apache.http.conn.scheme.Scheme;
import khandroid.ext.apache.http.conn.scheme.SchemeRegistry;
import khandroid.ext.apache.http.impl.client.DefaultHttpClient;
import khandroid.ext.apache.http.impl.conn.PoolingClientConnectionManager;
import khandroid.ext.apache.http.params.BasicHttpParams;
import khandroid.ext.apache.http.params.HttpConnectionParams;
import khandroid.ext.apache.http.params.HttpParams;

/**
 * Shared client: https (443) with the PKCS12 client certificate, plain http (80), pooled
 * connections for Volley's network threads.
 */
public class SslHttpClient extends DefaultHttpClient {

    public SslHttpClient(Context context, int keyResId, String password) {
        super(createManager(context, keyResId, password), createParams());
    }

    private static ClientConnectionManager createManager(Context context, int keyResId, String password) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        try {
            registry.register(new Scheme("https", 443, new SslTwoSocketFactory(context, keyResId, password)));
        } catch (GeneralSecurityException e) {
            // Keystore problems become unchecked, so the constructor fails with
            // IllegalStateException instead of a checked exception.
            throw new IllegalStateException("client keystore", e);
        }
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry);
        // At most 20 open connections overall and 8 per route; a request beyond that waits for a
        // free connection.
        manager.setMaxTotal(20);
        manager.setDefaultMaxPerRoute(8);
        return manager;
    }

    private static HttpParams createParams() {
        HttpParams params = new BasicHttpParams();
        DefaultHttpClient.setDefaultHttpParams(params);
        // 15 s to connect, 60 s default read timeout (ExtHttpClientStack sets its own per
        // request), and 30 s to wait for a pooled connection before failing.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        params.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 30000L);
        return params;
    }
}
