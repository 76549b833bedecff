package garlavex.suzuki.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ThreadListView extends ListView {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;

    private boolean mLastItemVisible;

    public ThreadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThreadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadListView(Context context) {
        super(context);
    }

    /**
     * The flag is set when the next-to-last row is the bottom one visible. Example: with 20 rows,
     * first 10 and 9 visible, rows 10–18 show; 19 >= 19, so it is already true. Zero rows never
     * set it.
     */
    public final void onScroll(AbsListView view, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        if (null != mOnLastItemVisibleListener) {
            // When the last row is (at least partially) visible
            mLastItemVisible =
                    (totalItemCount > 0)
                            && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
    }

    /**
     * Fires only when scrolling settles to idle, so one fling notifies at most once. It uses the
     * flag from the latest onScroll.
     */
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops
        if ((AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState)
                && (null != mOnLastItemVisibleListener) && mLastItemVisible) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
    }

    public final void setOnLastItemVisibleListener(
            OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
