/*
 * Binds one Post into the row's views. Avatar and inline image addresses both go through
 * toForumUrl, so relative paths resolve against the forum. Content goes through Html.fromHtml on
 * one of two paths, chosen by Constants.getNopic() each time bindValue runs. With pictures on,
 * each image becomes a UrlDrawableUserIcon tied to textViewContent, which later refreshes that
 * text itself.
 */
package garlavex.suzuki.com.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import garlavex.suzuki.com.bean.Post;
import garlavex.suzuki.com.constants.Constants;
import garlavex.suzuki.com.garlavex.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * One post: avatar, author and the content as HTML. Relative addresses are the forum's; while
 * the no-pictures setting is on, the content's images are left out.
 */
@EViewGroup(R.layout.layout_post_item)
public class PostItemView extends FrameLayout {

    TextView textViewAuthi;
    ImageView imageQuote;
    SimpleDraweeView imageViewAvatar;
    TextView textViewContent;

    public PostItemView(Context context) {
        super(context);
    }

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindValue(Post post) {
        textViewAuthi.setText(post.getAuthi());
        imageViewAvatar.setImageURI(Uri.parse(toForumUrl(post.getAvatarUrl())));
        // A null content becomes "" so replaceAll and Html.fromHtml always get a string.
        String content = post.getContent() == null ? "" : post.getContent();
        if (Constants.getNopic()) {
            // The pattern drops every tag from "<img" to the next ">", so "hi <img src='p.png'> x"
            // becomes "hi  x" and no ImageSpan is created.
            textViewContent.setText(Html.fromHtml(content.replaceAll("<img[^>]*>", "")));
        } else {
            textViewContent.setText(Html.fromHtml(content, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // Html calls this once per img tag; the drawable first shows a placeholder and
                    // re-sets textViewContent's text once its picture arrives.
                    return new UrlDrawableUserIcon(toForumUrl(source), textViewContent);
                }
            }, null));
        }
    }

    /**
     * Any address starting with "http", including "https", is kept as is; "face/1.png" becomes
     * DEFAULT_FORUM_ADDRESS + "face/1.png".
     */
    private static String toForumUrl(String url) {
        return url.startsWith("http") ? url : Constants.DEFAULT_FORUM_ADDRESS + url;
    }
}
