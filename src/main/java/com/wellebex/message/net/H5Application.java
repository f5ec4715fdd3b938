package com.wellebex.message.net;

import android.app.Application;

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
}
