package com.wellebex.gmubase.Interface;

import android.app.Activity;

/**
 * 应用版本更新管理器
 */
public interface ILiveUpdateManager {
    void checkLiveUpdateVersion(Activity activity);
}
