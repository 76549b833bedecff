/*
 * Stores a true flag for each read thread's tid in a private preferences file. A tid never marked
 * counts as unread, and so does a null tid.
 */
package garlavex.suzuki.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which threads have been read, by tid.
 */
public class ThreadStatusUtil {
    private static final String THREAD_STATUS = "thread_status";
    private final SharedPreferences mPreferences;

    public ThreadStatusUtil(Context context) {
        mPreferences = context.getSharedPreferences(THREAD_STATUS, Context.MODE_PRIVATE);
    }

    public void setRead(String tid) {
        // apply saves in the background, and isRead sees the flag at once.
        mPreferences.edit().putBoolean(tid, true).apply();
    }

    public boolean isRead(String tid) {
        return tid != null && mPreferences.getBoolean(tid, false);
    }
}
