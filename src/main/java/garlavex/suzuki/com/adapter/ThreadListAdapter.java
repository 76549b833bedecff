/*
 * Accumulates thread rows across calls to update and binds each row to a ThreadItemView, together
 * with whether its tid is marked read. mAnimFrom holds the first position whose row may still
 * slide in. getView animates a row at or past that position and then moves the mark to one past
 * that row. clear empties the rows and turns animation off until the next update.
 */
package garlavex.suzuki.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import garlavex.suzuki.com.bean.Thread;
import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.utils.ThreadStatusUtil;
import garlavex.suzuki.com.view.ThreadItemView;
import garlavex.suzuki.com.view.ThreadItemView_;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a thread list; the row id is the position. Rows added with showAnim slide in the
 * first time they show, while the list animation setting is on.
 */
public class ThreadListAdapter extends BaseAdapter {

    private final Context mContext;
    private final ThreadStatusUtil mThreadStatus;
    private final List<Thread> mThreads = new ArrayList<>();
    /**
     * Integer.MAX_VALUE means no row animates, since no position reaches it.
     */
    private int mAnimFrom = Integer.MAX_VALUE;

    public ThreadListAdapter(Context context) {
        mContext = context;
        mThreadStatus = new ThreadStatusUtil(context);
    }

    public void clear() {
        mThreads.clear();
        mAnimFrom = Integer.MAX_VALUE;
        notifyDataSetChanged();
    }

    public void update(List<Thread> threads, boolean showAnim) {
        if (threads == null) {
            return;
        }
        // The old size is read before adding, so only the new rows animate. With 20 rows held and
        // 10 added, mAnimFrom becomes 20, and rows 20 to 29 may slide in.
        mAnimFrom = showAnim && Constants.getListAnim() ? mThreads.size() : Integer.MAX_VALUE;
        mThreads.addAll(threads);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mThreads.size();
    }

    @Override
    public Thread getItem(int position) {
        return mThreads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThreadItemView view = convertView instanceof ThreadItemView
                ? (ThreadItemView) convertView : ThreadItemView_.build(mContext);
        Thread thread = getItem(position);
        // The read state is looked up in shared preferences on every bind, so a thread marked read
        // shows as read on its next redraw.
        view.bindValue(thread, mThreadStatus.isRead(thread.getTid()));
        if (position >= mAnimFrom) {
            view.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left));
            // Moving the mark past this row stops it animating again when it is redrawn. Rows of
            // the batch below the mark that were skipped, for example row 22 when row 25 showed
            // first, never animate.
            mAnimFrom = position + 1;
        }
        return view;
    }
}
