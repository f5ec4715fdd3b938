/*
 * Answers connectivity questions from the system ConnectivityManager's active network: whether it
 * is connected, and whether it is a connected Wi-Fi network. isWifi uses the context it is given,
 * isNetworkConnected the application context from HybridCore.
 */
package com.wellebex.gmubase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 网络状态：是否联网、是否 Wi-Fi
 */
public class NetworkManager {
    private static NetworkManager instance;

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork(HybridCore.getInstance().getContext());
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both yield null, which the callers read as
        // not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
