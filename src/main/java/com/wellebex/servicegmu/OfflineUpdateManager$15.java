package com.wellebex.servicegmu;

import android.os.Handler;

import com.wellebex.gmubase.network.LightRequestCallback;

import org.json.JSONObject;

/** 按需下载离线包的结果：下载成功则解压安装（$15$1），失败直接告知 handler */
class OfflineUpdateManager$15 implements LightRequestCallback {
    OfflineUpdateManager offlineUpdateManager;
    String h5AppId;
    Handler mHandler;
    int type;
    JSONObject inputParams;
    String zipPath;

    OfflineUpdateManager$15(OfflineUpdateManager offlineUpdateManager, String h5AppId, Handler handler, int type,
                            JSONObject inputParams, String zipPath) {
        this.offlineUpdateManager = offlineUpdateManager;
        this.h5AppId = h5AppId;
        this.mHandler = handler;
        this.type = type;
        this.inputParams = inputParams;
        this.zipPath = zipPath;
    }

    public void onResult(JSONObject result) {
        if (result != null && result.optInt("err_no", -1) == 0) {
            new Thread(new OfflineUpdateManager$15$1(this, zipPath)).start();
        } else {
            offlineUpdateManager.sendResultWithHandler(h5AppId, mHandler, type, inputParams, false);
        }
    }
}
