/*
 * Inflates and wires up PicItemView. Each constructor registers the instance with its own
 * notifier. Each build method then calls onFinishInflate, which inflates view_pic_item into the
 * view. It then notifies the listeners, which calls onViewChanged to look up and assign the image
 * and label fields. Construction must be followed by onFinishInflate, or the fields stay null.
 */
package garlavex.suzuki.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import garlavex.suzuki.com.garlavex.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PicItemView_
    extends PicItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation when onFinishInflate runs again, for example after the
     * framework inflates this view from XML.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PicItemView_(Context context) {
        super(context);
        init_();
    }

    public PicItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PicItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static PicItemView build(Context context) {
        PicItemView_ instance = new PicItemView_(context);
        // Done here so that a view made in code gets its children and fields at once, without
        // waiting for a layout inflater.
        instance.onFinishInflate();
        return instance;
    }

    @Override
	public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_pic_item, this);
            // Runs after inflate so that findViewById in onViewChanged can find the new children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier as the shared current one only while registering, then
        // restores the previous notifier so other views being built are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PicItemView build(Context context, AttributeSet attrs) {
        PicItemView_ instance = new PicItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PicItemView build(Context context, AttributeSet attrs, int defStyle) {
        PicItemView_ instance = new PicItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
	public void onViewChanged(HasViews hasViews) {
        // The casts assume the ids in view_pic_item name a TextView and a SimpleDraweeView; a
        // different widget type throws ClassCastException here.
        textViewType = ((TextView) hasViews.findViewById(R.id.textViewType));
        imageView = ((SimpleDraweeView) hasViews.findViewById(R.id.imageView));
    }
}
