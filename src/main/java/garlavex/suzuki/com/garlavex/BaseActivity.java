package garlavex.suzuki.com.garlavex;

import android.app.Activity;
import android.app.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Base of the app's activities: onAfterViews runs once the views are bound, and one progress
 * dialog at a time can be shown.
 */
@EActivity
public abstract class BaseActivity extends Activity {

    private ProgressDialog mProgressDialog;

    @AfterViews
    void afterViews() {
        onAfterViews();
    }

    protected void onAfterViews() {
    }

    protected void showProgressDialog() {
        showProgressDialog("请稍后...");
    }

    protected void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
