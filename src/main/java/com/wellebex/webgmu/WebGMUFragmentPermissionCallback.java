package com.wellebex.webgmu;

import android.os.Bundle;
import android.widget.Toast;

import com.wellebex.gmubase.utils.PermissionCallBack;

class WebGMUFragmentPermissionCallback implements PermissionCallBack {
    final WebGMUFragment fragment;

    WebGMUFragmentPermissionCallback(WebGMUFragment fragment) {
        this.fragment = fragment;
    }

    public void onSucceeded(Bundle bundle) {
        // After the permission is granted, only the video accept type continues; other accept
        // types do nothing here.
        if ("video/*".equals(this.fragment.mAcceptType)) {
            this.fragment.recordVideo();
        }
    }

    public void onFailed(Bundle bundle) {
        Toast.makeText(this.fragment.getActivity(), "缺少相机权限!", Toast.LENGTH_LONG).show();
    }
}
