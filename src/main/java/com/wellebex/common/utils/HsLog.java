/*
 * Writes messages to Android's log under the HsLog tag unless a tag is given; log is the same as
 * debug, and error always uses the default tag.
 */
package com.wellebex.common.utils;

import android.util.Log;

/**
 * The app's log.
 */
public final class HsLog {
    private static final String TAG = "HsLog";

    private HsLog() {
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // String.valueOf logs a null message as the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
