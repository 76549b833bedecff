/*
 * Stand-in for this app's fork of the android-async-http client: request parameters, url-encoded
 * in the content encoding (UTF-8 unless set), in the order they were added.
 */
package com.loopj.android.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> mParams = new LinkedHashMap<>();
    private String mContentEncoding = "UTF-8";

    /** Pairs of name and value, such as ("page", 2). */
    public RequestParams(Object... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            add(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
        }
    }

    public void add(String key, String value) {
        mParams.put(key, value == null ? "" : value);
    }

    public void setContentEncoding(String encoding) {
        mContentEncoding = encoding;
    }

    public String getContentEncoding() {
        return mContentEncoding;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), mContentEncoding)).append('=')
                        .append(URLEncoder.encode(e.getValue(), mContentEncoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
