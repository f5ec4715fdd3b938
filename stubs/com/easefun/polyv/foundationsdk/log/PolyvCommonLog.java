/*
 * Stand-in for the video player's foundation SDK (not served by any registry): its common log,
 * here straight to logcat.
 */
package com.easefun.polyv.foundationsdk.log;

import android.util.Log;

public final class PolyvCommonLog {
    private PolyvCommonLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
