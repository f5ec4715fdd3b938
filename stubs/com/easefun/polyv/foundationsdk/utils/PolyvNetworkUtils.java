/*
 * Stand-in for the video player's foundation SDK (not served by any registry): network state,
 * read from Android's ConnectivityManager.
 */
package com.easefun.polyv.foundationsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class PolyvNetworkUtils {
    private PolyvNetworkUtils() {
    }

    /** Whether the active network is connected. */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
