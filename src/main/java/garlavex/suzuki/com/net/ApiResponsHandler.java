package garlavex.suzuki.com.net;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Parses each page the client receives with parseResponse and hands the result to an
 * ApiCallBack. A page that fails to parse counts as a failed request.
 */
public abstract class ApiResponsHandler<T> extends AsyncHttpResponseHandler {

    private final ApiCallBack<T> mCallBack;

    public ApiResponsHandler(ApiCallBack<T> callBack) {
        mCallBack = callBack;
    }

    public abstract T parseResponse(String result);

    @Override
    public void onStart() {
        mCallBack.onStart();
    }

    @Override
    public void onCache(String content) {
        T result;
        try {
            result = parseResponse(content);
        } catch (RuntimeException e) {
            return;
        }
        mCallBack.onCache(result);
    }

    @Override
    public void onSuccess(String content) {
        T result;
        try {
            result = parseResponse(content);
        } catch (RuntimeException e) {
            mCallBack.onFailure(e, content);
            return;
        }
        mCallBack.onSuccess(result);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        mCallBack.onFailure(error, content);
    }

    @Override
    public void onFinish() {
        mCallBack.onFinish();
    }
}
