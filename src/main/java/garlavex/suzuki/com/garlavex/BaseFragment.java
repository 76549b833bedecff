package garlavex.suzuki.com.garlavex;

import android.app.Fragment;
import android.app.ProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * Base of the app's fragments: onAfterViews runs once the views are bound, and one progress
 * dialog at a time can be shown over the host activity.
 */
@EFragment
public abstract class BaseFragment extends Fragment {

    private ProgressDialog mProgressDialog;

    @AfterViews
    void afterViews() {
        onAfterViews();
    }

    protected abstract void onAfterViews();

    protected void showProgressDialog(String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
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
