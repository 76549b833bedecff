/*
 * Stand-in for this app's fork of the android-async-http client: real HTTP over
 * HttpURLConnection on a background thread, with the handler told on the main thread. Kept
 * cookies go with every request and cookies the server sets are kept. A GET made with the cache
 * flag first hands the body it got last time to the handler's onCache, then stores the new one.
 */
package com.loopj.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsyncHttpClient {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mTimeout = 10 * 1000;
    private PersistentCookieStore mCookieStore;

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void addHeader(String header, String value) {
        mHeaders.put(header, value);
    }

    public void removeHeader(String header) {
        mHeaders.remove(header);
    }

    public void setCookieStore(PersistentCookieStore cookieStore) {
        mCookieStore = cookieStore;
    }

    public void get(Context context, String url, boolean cache, AsyncHttpResponseHandler handler) {
        get(context, url, null, cache, handler);
    }

    public void get(Context context, String url, RequestParams params, boolean cache, AsyncHttpResponseHandler handler) {
        String fullUrl = params == null ? url : url + (url.contains("?") ? "&" : "?") + params;
        File cacheFile = cache ? new File(new File(context.getCacheDir(), "http"), md5(fullUrl)) : null;
        send("GET", fullUrl, null, null, cacheFile, handler);
    }

    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        byte[] body = params.toString().getBytes(StandardCharsets.US_ASCII);
        send("POST", url, body, "application/x-www-form-urlencoded; charset=" + params.getContentEncoding(), null, handler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            entity.writeTo(body);
        } catch (IOException e) {
            handler.onStart();
            handler.onFailure(e, null);
            handler.onFinish();
            return;
        }
        send("POST", url, body.toByteArray(), contentType, null, handler);
    }

    private void send(final String method, final String url, final byte[] body, final String contentType,
                      final File cacheFile, final AsyncHttpResponseHandler handler) {
        // onStart runs here, on the calling thread, before the request is queued. The library
        // instead sends the start message from the request's worker, so onStart arrives later on
        // the handler's thread.
        handler.onStart();
        EXECUTOR.execute(() -> {
            try {
                if (cacheFile != null && cacheFile.isFile()) {
                    String cached = new String(Files.readAllBytes(cacheFile.toPath()), StandardCharsets.UTF_8);
                    mHandler.post(() -> handler.onCache(cached));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(mTimeout);
                conn.setReadTimeout(mTimeout);
                conn.setRequestMethod(method);
                // Every kept cookie goes out with every request, whatever the url's host or path.
                // In the library, the cookie store is consulted through HttpClient, which sends
                // only cookies whose domain and path match the request.
                String cookies = mCookieStore == null ? null : mCookieStore.getCookieHeader();
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    if (header.getValue() == null) {
                        continue;
                    }
                    if (header.getKey().equalsIgnoreCase("Cookie")) {
                        cookies = cookies == null ? header.getValue() : cookies + "; " + header.getValue();
                    } else {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (cookies != null) {
                    conn.setRequestProperty("Cookie", cookies);
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = conn.getResponseCode();
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && mCookieStore != null) {
                        for (String setCookie : header.getValue()) {
                            mCookieStore.addCookies(setCookie);
                        }
                    }
                }
                String content = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream(),
                        charsetOf(conn.getContentType()));
                if (status >= 200 && status < 300) {
                    if (cacheFile != null) {
                        cacheFile.getParentFile().mkdirs();
                        Files.write(cacheFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
                    }
                    mHandler.post(() -> handler.onSuccess(content));
                } else {
                    mHandler.post(() -> handler.onFailure(new IOException("HTTP " + status), content));
                }
            } catch (IOException | RuntimeException e) {
                mHandler.post(() -> handler.onFailure(e, null));
            }
            mHandler.post(handler::onFinish);
        });
    }

    private static Charset charsetOf(String contentType) {
        Matcher m = CHARSET.matcher(contentType == null ? "" : contentType);
        return m.find() && Charset.isSupported(m.group(1)) ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
    }

    private static String read(InputStream in, Charset charset) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
