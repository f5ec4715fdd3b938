/*
 * Stand-in for the futures counter's terminal-info library (com.kingstar.info.infomanager):
 * builds the terminal-info string of this device that a trading account of type 1 sends.
 */
package com.kingstar.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class infomanager {
    private infomanager() {
    }

    public static String a(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "AND@" + Build.MANUFACTURER + "@" + Build.MODEL + "@" + Build.VERSION.RELEASE + "@"
                + (androidId == null ? "" : androidId);
    }
}
