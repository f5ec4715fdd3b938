/*
 * Receives a runtime permission request's outcome, with a result Bundle.
 */
package com.wellebex.gmubase.utils;

import android.os.Bundle;

/**
 * 权限申请的结果回调
 */
public interface PermissionCallBack {
    void onSucceeded(Bundle extras);

    void onFailed(Bundle extras);
}
