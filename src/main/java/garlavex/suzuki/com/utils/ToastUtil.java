package garlavex.suzuki.com.utils;

import android.content.Context;
import android.view.Gravity;

import com.github.johnpersano.supertoasts.SuperToast;

import garlavex.suzuki.com.garlavex.R;

/**
 * Toast提醒工具类
 *
 */

public class ToastUtil {
    public static int LONG=3500,MEDIUM=2750,SHORT=1500;
    /**
     * One toast is shared by all calls. It is built and styled with the application context of the
     * first context passed, so it holds no screen, and reused afterwards.
     */
    private static SuperToast superToast;



    /**
     * 在Toast在默认偏移量显示消息字符串
     *
     * @param c
     * 上下文
     * @param contentId
     * 字符串资源ID
     */

    public static void show(Context c, int contentId) {
        // A null context shows nothing.
        if (c == null)
            return;

        show(c, c.getString(contentId));
    }

    /**
     * 在Toast在默认偏移量显示消息字符串
     *
     * @param c
     * 上下文
     * @param content
     * 消息字符串
     */

    public static void show(Context c, String content) {
        show(c, content,true);
    }

    /**
     * 在Toast在默认偏移量显示消息字符串
     *
     * @param c
     * 上下文
     * @param contentId
     * 字符串资源ID
     * @param hasTitlebar
     * 是否有标题栏
     */

    public static void show(Context c, int contentId, boolean hasTitlebar) {
        if (c == null)
            return;

        show(c, c.getString(contentId), hasTitlebar);
    }

    /**
     * 在Toast在默认偏移量显示消息字符串
     *
     * @param c
     * 上下文
     * @param content
     * 消息字符串
     * @param hasTitlebar
     * 是否有标题栏
     */

    public static void show(Context c, String content, boolean hasTitlebar) {
        if (c == null)
            return;

        if (superToast == null) {
            superToast = new SuperToast(c.getApplicationContext());
            superToast.setDuration(SHORT);
            superToast.setBackground(R.color.toast_bg_color);
            superToast.setTextColor(c.getResources().getColor(
                    R.color.toast_text_color));
            superToast.setAnimations(SuperToast.Animations.FLYIN);
            superToast.setTextSize(15);
            int padding = DisplayUtil.dip2px(c, 8);
            superToast.getTextView().setPadding(padding, padding, padding,
                    padding);

        }
        // Gravity is set on every call, placing the toast one title bar height below the top, or
        // at the top on a screen without a title bar.
        superToast.setGravity(
                Gravity.TOP,
                0,
                hasTitlebar ? c.getResources().getDimensionPixelSize(
                        R.dimen.title_height) : 0);
        // Any toast still showing is cancelled first, so only one is visible at a time.
        SuperToast.cancelAllSuperToasts();
        superToast.setText(content);
        superToast.show();
    }
}
