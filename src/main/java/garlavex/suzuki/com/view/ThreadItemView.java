/*
 * Fills one thread-list row from a Thread and a read flag that the caller supplies. The title is
 * rendered as HTML, and the poster, count and date are set as plain text. The picture marker and
 * the status view are switched by two booleans.
 */
package garlavex.suzuki.com.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import garlavex.suzuki.com.bean.Thread;
import garlavex.suzuki.com.garlavex.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * One row of a thread list. The status bar beside the title shows while the thread is unread.
 */
@EViewGroup(R.layout.layout_thread_item)
public class ThreadItemView extends FrameLayout {

    View viewStatus;
    ImageView imageViewIcon;
    TextView textViewTitle;
    ImageView textHasPic;
    TextView textViewCount;
    TextView textViewBy;
    TextView textViewDate;

    public ThreadItemView(Context context) {
        super(context);
    }

    public void bindValue(Thread thread, boolean isRead) {
        // A null title becomes "" first; tags in titles such as "<b>" render as styling rather
        // than showing as text.
        textViewTitle.setText(Html.fromHtml(thread.getTitle() == null ? "" : thread.getTitle()));
        textViewBy.setText(thread.getBy());
        textViewCount.setText(thread.getCount());
        textViewDate.setText(thread.getDate());
        // GONE takes the picture marker out of the layout, so rows without pictures close up the
        // space.
        textHasPic.setVisibility(thread.isHasPic() ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the status view's space, so titles line up the same in
        // read and unread rows.
        viewStatus.setVisibility(isRead ? INVISIBLE : VISIBLE);
    }
}
