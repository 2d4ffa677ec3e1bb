/*
 * Cookie store that keeps cookies in memory in a map keyed by name, domain and path. The map is
 * loaded from a JSON array in the "CookiePrefsFile" preferences at construction. save rewrites the
 * whole array after each change. The public methods are synchronized, so threads sharing one
 * client also share one map; save runs only from inside them.
 */
package com.gallalio.zuoke.wencheka.tools.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import khandroid.ext.apache.http.client.CookieStore;
import khandroid.ext.apache.http.cookie.Cookie;
import khandroid.ext.apache.http.impl.cookie.BasicClientCookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie jar kept in SharedPreferences, so the session survives an application restart.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "CookiePrefsFile";
    private static final String KEY = "cookies";

    private final SharedPreferences mPrefs;
    /**
     * Insertion order is kept: a replaced cookie stays in its first position, so saved and
     * returned order follow when each key was first added.
     */
    private final Map<String, Cookie> mCookies = new LinkedHashMap<String, Cookie>();

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            // With nothing stored, the "[]" default yields no cookies. A malformed entry ends the
            // load at that point, and cookies read before it are kept.
            JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                Cookie cookie = decode(array.getJSONObject(i));
                mCookies.put(keyOf(cookie), cookie);
            }
        } catch (JSONException e) {
            Log.e("PersistentCookieStore", e.toString());
        }
        // Drops cookies that expired while the app was closed, and rewrites the preferences only
        // if any were removed.
        clearExpired(new Date());
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        // An expired cookie from the server deletes the stored one.
        if (cookie.isExpired(new Date())) {
            // Removes by the same name, domain and path key, so only the matching stored cookie is
            // deleted.
            mCookies.remove(keyOf(cookie));
        } else {
            mCookies.put(keyOf(cookie), cookie);
        }
        // Every add, including one that removes a cookie, rewrites the full list synchronously
        // with commit.
        save();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> list = new ArrayList<Cookie>();
        Date now = new Date();
        for (Cookie cookie : mCookies.values()) {
            // Expired cookies are skipped here but stay in the map until clearExpired runs.
            if (!cookie.isExpired(now)) {
                list.add(cookie);
            }
        }
        return list;
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        for (Iterator<Cookie> it = mCookies.values().iterator(); it.hasNext(); ) {
            if (it.next().isExpired(date)) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        mCookies.clear();
        mPrefs.edit().remove(KEY).commit();
    }

    private static String keyOf(Cookie cookie) {
        // A null domain or path appears as the text "null" in the key, so such cookies still have
        // distinct, stable keys.
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Cookie cookie : mCookies.values()) {
                JSONObject o = new JSONObject();
                o.put("name", cookie.getName());
                o.put("value", cookie.getValue());
                o.put("domain", cookie.getDomain());
                o.put("path", cookie.getPath());
                // Cookies without an expiry date are saved without "expiry" and restored with
                // none, so they also survive a restart.
                if (cookie.getExpiryDate() != null) {
                    o.put("expiry", cookie.getExpiryDate().getTime());
                }
                o.put("secure", cookie.isSecure());
                o.put("version", cookie.getVersion());
                array.put(o);
            }
        } catch (JSONException e) {
            Log.e("PersistentCookieStore", e.toString());
        }
        // If a put fails, whatever the array already holds is still written.
        mPrefs.edit().putString(KEY, array.toString()).commit();
    }

    private static Cookie decode(JSONObject o) throws JSONException {
        // Only name, value, domain, path, expiry, secure and version are restored; no other cookie
        // attributes are kept.
        BasicClientCookie cookie = new BasicClientCookie(o.getString("name"), o.optString("value", null));
        cookie.setDomain(o.optString("domain", null));
        cookie.setPath(o.optString("path", null));
        if (o.has("expiry")) {
            cookie.setExpiryDate(new Date(o.getLong("expiry")));
        }
        cookie.setSecure(o.optBoolean("secure"));
        cookie.setVersion(o.optInt("version"));
        return cookie;
    }
}
