/*
 * Receives connectivity broadcasts and routes each one to the shared PolyvBaseVideoView. If the
 * view's ignoreNetworkChange flag is set, the event goes to handleIgnoredNetworkChange; otherwise
 * it goes to onNetworkConnected or onNetworkDisconnected, depending on
 * PolyvNetworkUtils.isConnected.
 */
package com.easefun.polyv.businesssdk.api.common.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.easefun.polyv.foundationsdk.utils.PolyvNetworkUtils;

/**
 * 网络改变广播接收器
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
    final PolyvBaseVideoView videoView;

    NetworkChangeReceiver(PolyvBaseVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }
        // The ignore flag is checked before connectivity, so while it is set neither the connect
        // nor the disconnect callback fires.
        if (videoView.ignoreNetworkChange) {
            videoView.handleIgnoredNetworkChange();
        } else if (PolyvNetworkUtils.isConnected(context)) {
            //网络已连接
            videoView.onNetworkConnected();
        } else {
            //网络未连接
            videoView.onNetworkDisconnected();
        }
    }
}
