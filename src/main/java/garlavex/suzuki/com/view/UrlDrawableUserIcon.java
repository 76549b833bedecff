/*
 * A drawable for an image inside HTML text that wraps an inner drawable and delegates drawing to
 * it. It starts with the noavatar resource and swaps in the loaded bitmap when ImageLoader reports
 * completion. Both its own bounds and the inner ones follow the current picture's intrinsic size.
 */
package garlavex.suzuki.com.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.garlavex.R;

/**
 * An image inside HTML text: the placeholder first, then the picture from the url through
 * Universal Image Loader, after which the text is laid out again.
 */
public class UrlDrawableUserIcon extends BitmapDrawable {

    /**
     * The drawable actually painted, replaced at most once, on a successful load; until then it is
     * the placeholder.
     */
    private Drawable mDrawable;

    public UrlDrawableUserIcon(String url, final TextView textView) {
        setDrawable(textView.getResources().getDrawable(R.drawable.noavatar));
        // Only the completion callback is overridden, so on a failed or cancelled load the
        // placeholder stays.
        ImageLoader.getInstance().loadImage(url, Constants.avatarDisplayOption, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setDrawable(new BitmapDrawable(textView.getResources(), loadedImage));
                // Setting the same text again makes the TextView rebuild its layout, so the new,
                // larger bounds are measured.
                textView.setText(textView.getText());
            }
        });
    }

    /**
     * An ImageSpan sizes the image from this drawable's bounds, so they are copied from the inner
     * one; a 48 by 48 bitmap gives bounds (0, 0, 48, 48).
     */
    private void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        setBounds(mDrawable.getBounds());
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the inner drawable paints; this BitmapDrawable's own bitmap is never set in this
        // class.
        mDrawable.draw(canvas);
    }
}
