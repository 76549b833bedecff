/*
 * Displays a picture from a local file, with a type label that stays hidden. The generated
 * PicItemView_ subclass inflates the layout and assigns the child fields. newInstance goes through
 * that subclass's build, so the fields are set before bindValue is called.
 */
package garlavex.suzuki.com.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import garlavex.suzuki.com.garlavex.R;

import java.io.File;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_pic_item)
public class PicItemView extends FrameLayout {

    /**
     * Assigned only by PicItemView_.onViewChanged, so they are null until the generated inflate
     * has run.
     */
    @ViewById
    SimpleDraweeView imageView;
    @ViewById
    TextView textViewType;

    public PicItemView(Context context) {
        super(context);
    }

    public PicItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PicItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Use this instead of a constructor, because only the build path inflates the layout and binds
     * the child fields.
     */
    public static PicItemView newInstance(Context context) {
        return PicItemView_.build(context);
    }

    public void bindValue(File file) {
        imageView.setImageURI(Uri.fromFile(file));
        // INVISIBLE hides the label but keeps its space in the layout.
        textViewType.setVisibility(INVISIBLE);
    }
}
