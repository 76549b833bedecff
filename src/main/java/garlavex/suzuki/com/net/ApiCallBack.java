package garlavex.suzuki.com.net;

/**
 * What a caller of DJTApi hears of one request, on the main thread: onStart, then onCache with
 * the parsed cached copy where the request keeps one, then onSuccess or onFailure, then onFinish.
 */
public class ApiCallBack<T> {

    public void onStart() {
    }

    public void onCache(T result) {
    }

    public void onSuccess(T result) {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }
}
