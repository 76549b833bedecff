/*
 * Stand-in for the Phoenix pull-to-refresh view (not served by any reachable registry): holds one
 * scrolling child; pulling it down from its top past a threshold starts a refresh, shown by a
 * spinner until setRefreshing(false).
 */
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullToRefreshView extends FrameLayout {

    private static final int DRAG_RATE = 2;
    private final ProgressBar mSpinner;
    private final int mTouchSlop;
    private final int mTotalDragDistance;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mInitialY;
    private boolean mBeingDragged;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This stub starts a refresh after 64 dp of pull. Phoenix's own PullToRefreshView uses a
        // drag limit of 120 dp.
        mTotalDragDistance = (int) (64 * getResources().getDisplayMetrics().density);
        // A plain ProgressBar marks the refresh here. Phoenix draws its own animated sun-and-sky
        // refresh view.
        mSpinner = new ProgressBar(context);
        mSpinner.setVisibility(GONE);
        addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mSpinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mSpinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (mRefreshing || target == null || target.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            default:
                mBeingDragged = false;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!mBeingDragged || target == null) {
            return super.onTouchEvent(ev);
        }
        float offset = Math.max(0, (ev.getY() - mInitialY) / DRAG_RATE);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                target.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                // The content always springs back to zero, even when a refresh starts. Phoenix
                // holds the content down at its refresh offset until setRefreshing(false).
                target.animate().translationY(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset > mTotalDragDistance) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                return true;
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
