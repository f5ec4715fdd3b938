/*
 * Pairs a context with one receiver and registers that receiver with the process-local broadcast
 * manager, filtered to the offline-pack update action. The owner supplies both the context and the
 * receiver.
 */
package com.wellebex.webgmu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.wellebex.servicegmu.OfflineUpdateManager;

/**
 * 接收离线包下载完成的广播（OfflineUpdateManager.OFFLINE_PACK_UPDATE）
 */
class OfflineUpadteBroadcastManager {
    private final Context mContext;
    private final BroadcastReceiver mReceiver;

    OfflineUpadteBroadcastManager(Context context, BroadcastReceiver receiver) {
        mContext = context;
        mReceiver = receiver;
    }

    /** Registers the receiver; registering again keeps one registration. */
    void registerReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        // Unregistering first stops a repeat call from adding a second entry for the same
        // receiver. LocalBroadcastManager ignores the unregister when the receiver is not yet
        // registered.
        manager.unregisterReceiver(mReceiver);
        manager.registerReceiver(mReceiver, new IntentFilter(OfflineUpdateManager.OFFLINE_PACK_UPDATE));
    }
}
