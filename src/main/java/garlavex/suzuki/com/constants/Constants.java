/*
 * Wraps the app's private "setting" SharedPreferences in static getters and setters for the forum
 * host, login state, verify value and list and swipe options, and holds shared image-loader
 * options for avatars. Every setter goes through putBoolean, putInt or putString, which save with
 * apply(): the change shows in memory at once and is written to disk in the background. The
 * preferences are opened when the class loads, through DJTApplication.getInstance(), so that
 * instance must exist before any member here is first used.
 */
package garlavex.suzuki.com.constants;

import android.app.Activity;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import garlavex.suzuki.com.garlavex.DJTApplication;
import garlavex.suzuki.com.garlavex.R;

public class Constants {

    private static final String SETTING = "setting";

    /**
     * Must stay declared above DEFAULT_FORUM_ADDRESS, because static fields are set in source
     * order and getHostUrl reads this field.
     */
    private static SharedPreferences mPreferences = DJTApplication
            .getInstance().getSharedPreferences(SETTING, Activity.MODE_PRIVATE);
    public static final String HOST_KEY = "host_key";
    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String SWIPE_BACK_EDGE = "swipe_back_edge";
    public static final String LIST_ANIM = "list_anim";
    public static final String LIST_TOP = "list_top";
    public static final String NO_PIC = "no_pic";
    public static final String PLATE_CACHEKEY = "plate_cachekey";
    public static final String VERIFY_KEY = "verify";
    /**
     * Read once when the class loads, so a later putHostAddress does not change it; call
     * getHostUrl for the current host.
     */
    public static final String DEFAULT_FORUM_ADDRESS = getHostUrl();
    /**
     * Not stored in the preferences, so it resets to false each time the process starts.
     */
    public static boolean FIRST_USE = false;

    /**
     * Shows the noavatar drawable while loading, when a load fails and when the URI is empty, and
     * caches images in memory and on disk.
     */
    public static DisplayImageOptions avatarDisplayOption = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisc(true).showImageForEmptyUri(R.drawable.noavatar).showImageOnFail(R.drawable.noavatar)
            .showImageOnLoading(R.drawable.noavatar).build();

    public static void putHostAddress(String url) {
        putString(HOST_KEY, url);
    }

    public static String getHostUrl() {
        // The forum address is the default when no host has been saved.
        return mPreferences.getString(HOST_KEY, "http://www.erji.net/");
    }

    public static void putLoginState(boolean isLogin) {
        putBoolean(IS_LOGIN, isLogin);
    }

    public static boolean isLogin() {
        return mPreferences.getBoolean(IS_LOGIN, false);
    }

    public static int getSwipeBackEdge() {
        // Defaults to 1 when no edge has been saved.
        return mPreferences.getInt(SWIPE_BACK_EDGE, 1);
    }

    public static void putSwipeBackEdge(int edge) {
        putInt(SWIPE_BACK_EDGE, edge);
    }

    public static boolean getListAnim() {
        return mPreferences.getBoolean(LIST_ANIM, true);
    }

    public static void putVerify(String verify) {
        putString(VERIFY_KEY, verify);
    }

    public static String getVerify() {
        // Returns an empty string, not null, when nothing has been saved.
        return mPreferences.getString(VERIFY_KEY, "");
    }

    public static void putListAnim(boolean isShow) {
        putBoolean(LIST_ANIM, isShow);
    }

    public static void putListTop(boolean showTop) {
        putBoolean(LIST_TOP, showTop);
    }

    public static boolean getListTop() {
        return mPreferences.getBoolean(LIST_TOP, false);
    }

    public static void putNopic(boolean nopic) {
        putBoolean(NO_PIC, nopic);
    }

    public static boolean getNopic() {
        return mPreferences.getBoolean(NO_PIC, false);
    }

    private static void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    private static void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    private static void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
