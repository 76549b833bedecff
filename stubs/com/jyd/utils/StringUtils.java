/*
 * Stand-in for the com.jyd.utils helpers (not served by any reachable registry).
 */
package com.jyd.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
