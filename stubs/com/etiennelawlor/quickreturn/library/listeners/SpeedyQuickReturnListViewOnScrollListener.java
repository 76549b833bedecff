/*
 * Stand-in for the QuickReturn library's speedy list listener (its served version has another API
 * than the code calls): scrolling a list down slides the footer out below it, scrolling back up
 * slides it in again.
 */
package com.etiennelawlor.quickreturn.library.listeners;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;

public class SpeedyQuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final View mFooter;
    private int mPrevFirstVisibleItem;
    private boolean mFooterShown = true;

    /** The header is not moved: only the footer kind exists here. */
    public SpeedyQuickReturnListViewOnScrollListener(Context context, QuickReturnType type, View header, View footer) {
        mFooter = footer;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mFooter != null && firstVisibleItem != mPrevFirstVisibleItem) {
            boolean show = firstVisibleItem < mPrevFirstVisibleItem;
            if (show != mFooterShown) {
                mFooterShown = show;
                mFooter.animate().translationY(show ? 0 : mFooter.getHeight());
            }
        }
        mPrevFirstVisibleItem = firstVisibleItem;
    }
}
