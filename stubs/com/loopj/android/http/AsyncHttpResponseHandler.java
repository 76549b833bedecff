/*
 * Stand-in for this app's fork of the android-async-http client (not served by any reachable
 * registry): what a request's handler hears, always on the main thread.
 */
package com.loopj.android.http;

public abstract class AsyncHttpResponseHandler {

    public void onStart() {
    }

    /** The body this request got last time, when the request was made with the cache flag. */
    public void onCache(String content) {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }
}
