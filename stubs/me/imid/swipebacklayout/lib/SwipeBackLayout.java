/*
 * Stand-in for SwipeBackLayout (not served by any reachable registry): wraps an activity's
 * content; a drag that starts at one of the enabled edges moves the content with the finger and,
 * let go past a third of the screen, finishes the activity.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 1 << 1;
    /**
     * In this stub EDGE_BOTTOM is 1 << 2. The public SwipeBackLayout takes its bottom flag from
     * ViewDragHelper, where 1 << 2 is the top edge and the bottom edge is 1 << 3.
     */
    public static final int EDGE_BOTTOM = 1 << 2;

    private final int mEdgeSize;
    private int mEdgeFlags = EDGE_LEFT;
    private int mTrackingEdge;
    private float mDownX;
    private float mDownY;
    private Activity mActivity;
    private View mContent;

    public SwipeBackLayout(Context context) {
        super(context);
        mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
    }

    /** Moves the activity's content into this layout, in the content's place. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this);
    }

    private int edgeAt(float x, float y) {
        if ((mEdgeFlags & EDGE_LEFT) != 0 && x < mEdgeSize) {
            return EDGE_LEFT;
        } else if ((mEdgeFlags & EDGE_RIGHT) != 0 && x > getWidth() - mEdgeSize) {
            return EDGE_RIGHT;
        } else if ((mEdgeFlags & EDGE_BOTTOM) != 0 && y > getHeight() - mEdgeSize) {
            return EDGE_BOTTOM;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTrackingEdge = edgeAt(mDownX, mDownY);
        }
        return mTrackingEdge != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTrackingEdge == 0 || mContent == null) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mTrackingEdge == EDGE_BOTTOM) {
                    mContent.setTranslationY(Math.min(0, dy));
                } else {
                    mContent.setTranslationX(mTrackingEdge == EDGE_LEFT ? Math.max(0, dx) : Math.min(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past a third of the width or height counts here. The public
                // SwipeBackLayout uses a default scroll threshold of 0.3, with no scrim or shadow
                // drawn.
                boolean past = mTrackingEdge == EDGE_BOTTOM ? -dy > getHeight() / 3f
                        : Math.abs(dx) > getWidth() / 3f;
                mTrackingEdge = 0;
                if (past && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The activity finishes at once. The public SwipeBackLayout first settles the
                    // content off screen and only then finishes.
                    mActivity.finish();
                } else {
                    mContent.setTranslationX(0);
                    mContent.setTranslationY(0);
                }
                break;
        }
        return true;
    }
}
