package com.wellebex.message.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * The app's Application: the context that singletons of the app take.
 */
public class H5Application extends Application {
    private static H5Application instance;

    public static H5Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HybridCore.getInstance().init(this);
    }

    /** Registers receiver for connectivity changes on the app's context. */
    public Intent registerReceiver(BroadcastReceiver receiver) {
        return registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
