/*
 * Forwards debug messages to Log.d with the given tag.
 */
package com.wellebex.qualerex.tools;

import android.util.Log;

/**
 * 视频见证的调试日志
 */
public class CRLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
