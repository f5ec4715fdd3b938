/*
 * Thin wrappers over android.util.Log for the framework's tags.
 */
package com.wellebex.gmubase.utils;

import android.util.Log;

/**
 * GMU 框架的日志
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** The message parts are joined without a separator. */
    public static void i(String tag, String... msg) {
        // e.g. i(tag, "load ", "ok") logs "load ok".
        Log.i(tag, String.join("", msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
