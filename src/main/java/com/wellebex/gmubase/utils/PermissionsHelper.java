/*
 * Requests Android runtime permissions for an activity and reports the outcome to a
 * PermissionCallBack. checkPermission filters out permissions already granted; if any remain it
 * adds a UI-less RequestFragment to the activity and asks through it, so the system's answer
 * arrives in that fragment's onRequestPermissionsResult, which removes the fragment and calls
 * back.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * 运行时权限申请：向系统申请，再把结果交给回调
 */
public class PermissionsHelper {
    static final String TAG = "PermissionsHelper";
    static final int REQUEST_CODE = 1;

    /**
     * Calls onSucceeded at once when every permission is held; otherwise asks Android through a
     * headless fragment on the activity and calls onSucceeded when all are granted, else onFailed
     * with the refused ones under "permissions".
     */
    public static void checkPermission(Activity activity, String[] permissions, PermissionCallBack callBack) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callBack.onSucceeded(new Bundle());
            return;
        }
        // The activity must be a FragmentActivity for the cast below; commitNow attaches the
        // fragment synchronously so requestPermissions can be called on it straight away.
        RequestFragment fragment = new RequestFragment();
        fragment.callBack = callBack;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {
        PermissionCallBack callBack;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            ArrayList<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A permission with no matching grant result counts as refused.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permissions[i]);
                }
            }
            // Removed with state loss allowed, since the answer may arrive after the activity has
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callBack == null) {
                return;
            }
            Bundle extras = new Bundle();
            extras.putStringArrayList("permissions", refused);
            // An empty permissions array, as when the request is interrupted, goes to onFailed
            // even though nothing is listed as refused.
            if (refused.isEmpty() && permissions.length > 0) {
                callBack.onSucceeded(extras);
            } else {
                callBack.onFailed(extras);
            }
        }
    }
}
