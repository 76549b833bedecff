/*
 * Stand-in for this app's fork of the android-async-http client: the cookies the forum sets,
 * kept in the app's preferences so that a session outlives the process.
 */
package com.loopj.android.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private final SharedPreferences mPrefs;

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    /** Takes the cookies of a Set-Cookie header: an expired one is removed. */
    public void addCookies(String setCookieHeader) {
        List<HttpCookie> cookies;
        try {
            cookies = HttpCookie.parse(setCookieHeader);
        } catch (IllegalArgumentException e) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (HttpCookie cookie : cookies) {
            if (cookie.getMaxAge() == 0) {
                editor.remove(cookie.getName());
            } else {
                editor.putString(cookie.getName(), cookie.getValue());
            }
        }
        editor.commit();
    }

    /** The Cookie header value for the kept cookies, or null when there are none. */
    public String getCookieHeader() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    public void clear() {
        mPrefs.edit().clear().commit();
    }
}
