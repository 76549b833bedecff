/*
 * Builds PostItemView instances with the layout_post_item layout attached. Every constructor ends
 * in init_, which registers the instance as a listener on a notifier held in this object. The
 * static build methods create the view and then call onFinishInflate. The first such call inflates
 * the layout and notifies that listener, and onViewChanged then fills the avatar, quote image,
 * author text and content text fields. Later calls only pass through to the superclass.
 */
package garlavex.suzuki.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import garlavex.suzuki.com.garlavex.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostItemView_
    extends PostItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so the layout is added once even if both build and the
     * framework call that method.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PostItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public PostItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PostItemView_(Context context) {
        super(context);
        init_();
    }

    public static PostItemView build(Context context, AttributeSet attrs, int defStyle) {
        PostItemView_ instance = new PostItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
	public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_post_item, this);
            // Triggers onViewChanged on this same object, since init_ registered it as the only
            // listener on this notifier.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Always called, also on repeat calls, so the superclass finish-inflate logic still runs.
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration call targets whichever notifier is current, so this instance's
        // notifier is made current briefly and the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PostItemView build(Context context, AttributeSet attrs) {
        PostItemView_ instance = new PostItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PostItemView build(Context context) {
        PostItemView_ instance = new PostItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
	public void onViewChanged(HasViews hasViews) {
        // Each lookup reads from the freshly inflated layout_post_item; an id missing from it
        // leaves that field null.
        textViewAuthi = ((TextView) hasViews.findViewById(R.id.textView_authi));
        imageQuote = ((ImageView) hasViews.findViewById(R.id.image_quote));
        imageViewAvatar = ((SimpleDraweeView) hasViews.findViewById(R.id.imageView_avatar));
        textViewContent = ((TextView) hasViews.findViewById(R.id.textView_content));
    }
}
