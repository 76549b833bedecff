/*
 * Stand-in for the com.jyd.utils helpers (not served by any reachable registry): logs to logcat.
 */
package com.jyd.utils;

import android.util.Log;

public class LogMessage {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
