/*
 * Both methods return void; a check takes an Activity, and the callback is set by its own call.
 */
package com.wellebex.gmubase.Interface;

import android.app.Activity;

import com.wellebex.update.ILiveUpdateCallback;

/**
 * 应用版本更新管理器
 */
public interface ILiveUpdateManager {
    void checkLiveUpdateVersion(Activity activity);

    void setLiveUpdateCallback(ILiveUpdateCallback callback);
}
