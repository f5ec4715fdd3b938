package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.servicegmu.OfflineUpdateManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * GMU 页面管理：打开 gmu:// 页面、框架版本、重启离线包页面
 */
public class GmuManager {
    /** 框架版本，随更新请求上报 */
    static final String GMU_VERSION = "1.0.0";
    private static GmuManager instance;
    private OfflineUpdateManager mOfflineUpdateManager;

    public static synchronized GmuManager getInstance() {
        if (instance == null) {
            instance = new GmuManager();
        }
        return instance;
    }

    public String getGMUVersion() {
        return GMU_VERSION;
    }

    /** The offline-pack manager; the launcher starts its full refresh when the app starts. */
    public synchronized OfflineUpdateManager getOfflineUpdateManager() {
        if (mOfflineUpdateManager == null) {
            mOfflineUpdateManager = new OfflineUpdateManager();
        }
        return mOfflineUpdateManager;
    }

    /** Restarts the app from its launcher so that newly installed offline packages are loaded. */
    public void restartOfflineGMU() {
        Context context = HybridCore.getInstance().getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the page "gmu://id" names through the page table (ForwardUtils): each of params
     * becomes an extra, as do the extras.
     */
    public void openGmu(Activity activity, String url, JSONObject params, Bundle extras) {
        Uri uri = Uri.parse(url);
        String pageId = "gmu".equals(uri.getScheme()) ? uri.getHost() : url;
        Intent intent = new Intent();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = params.opt(key);
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        ForwardUtils.forward(activity, pageId, intent);
    }
}
