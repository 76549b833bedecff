/*
 * Creates ThreadItemView rows from layout_thread_item, with one constructor and one build method,
 * both taking only a Context. Construction registers the view on its private notifier. Build then
 * calls onFinishInflate, which inflates the layout once and notifies, so onViewChanged assigns the
 * status, icon, title, picture indicator, count, author and date fields.
 */
package garlavex.suzuki.com.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import garlavex.suzuki.com.garlavex.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ThreadItemView_
    extends ThreadItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a repeated onFinishInflate from adding a second copy of the layout.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ThreadItemView_(Context context) {
        super(context);
        init_();
    }

    public static ThreadItemView build(Context context) {
        ThreadItemView_ instance = new ThreadItemView_(context);
        // Without this call the child fields would stay null until something else triggers
        // onFinishInflate.
        instance.onFinishInflate();
        return instance;
    }

    @Override
	public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_thread_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored so that the static registration does not leak into
        // views built later.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
	public void onViewChanged(HasViews hasViews) {
        // Left uncast, so the status view can be any View type in the layout; the other lookups
        // cast and throw if the widget type differs.
        viewStatus = hasViews.findViewById(R.id.textView_status);
        imageViewIcon = ((ImageView) hasViews.findViewById(R.id.imageView_icon));
        textViewTitle = ((TextView) hasViews.findViewById(R.id.textView_title));
        textHasPic = ((ImageView) hasViews.findViewById(R.id.textView_haspic));
        textViewCount = ((TextView) hasViews.findViewById(R.id.textView_count));
        textViewBy = ((TextView) hasViews.findViewById(R.id.textView_by));
        textViewDate = ((TextView) hasViews.findViewById(R.id.textView_date));
    }
}
