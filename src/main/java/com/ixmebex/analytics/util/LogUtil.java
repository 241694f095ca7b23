/*
 * Thin wrappers over android.util.Log at info, debug and error levels, each taking a tag and a
 * message.
 */
package com.ixmebex.analytics.util;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
