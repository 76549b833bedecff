/*
 * A ListView that registers itself as its own scroll listener so that it can report when scrolling
 * stops near the end of the list. On every scroll it records whether the visible range reaches the
 * last rows. When the scroll state turns idle with that flag set, it calls the
 * OnLastItemVisibleListener. A scroll listener supplied from outside is stored rather than
 * installed, and it is forwarded each event after the internal check.
 */
package garlavex.suzuki.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ExtendListView extends ListView implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;

    /**
     * Updated only while a last-item listener is set, so it keeps its old value in between.
     */
    private boolean mLastItemVisible;

    private OnScrollListener mOnScrollListener;

    public ExtendListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass setter directly, because the overridden setter below only stores
        // the listener and would never install this view.
        super.setOnScrollListener(this);
    }

    public ExtendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public ExtendListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public final void onScroll(AbsListView view, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        // With 20 items, first visible 14 and 5 visible gives 19 >= 19, so the flag is set; an
        // empty list (total 0) always clears it.
        if (null != mOnLastItemVisibleListener) {
            // When the last row is (at least partially) visible
            mLastItemVisible =
                    (totalItemCount > 0)
                            && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
        if (null != mOnScrollListener) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Fires on every switch to idle while the flag holds, so each stop at the bottom calls the
     * listener again.
     */
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops
        if ((AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState)
                && (null != mOnLastItemVisibleListener) && mLastItemVisible) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        if (null != mOnScrollListener) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * The list keeps itself as the scroll listener, so the last-item check runs beside the
     * listener set here, which is told every scroll event after it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public final void setOnLastItemVisibleListener(
            OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
