package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * GMU 页面管理：打开 gmu:// 页面、框架版本、重启离线包页面
 */
public class GmuManager {
    private static final String TAG = "GmuManager";
    /** 框架版本，随更新请求上报 */
    static final String GMU_VERSION = "1.0.0";
    private static GmuManager instance;
    private Properties mPageTable;

    public static synchronized GmuManager getInstance() {
        if (instance == null) {
            instance = new GmuManager();
        }
        return instance;
    }

    public String getGMUVersion() {
        return GMU_VERSION;
    }

    /** Restarts the app from its launcher so that newly installed offline packages are loaded. */
    public void restartOfflineGMU() {
        Context context = HybridCore.getInstance().getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the page "gmu://id" names: the page table's class for that id, else an ACTION_VIEW
     * intent naming the url. Each of params becomes an extra, as do the extras.
     */
    public void openGmu(Activity activity, String url, JSONObject params, Bundle extras) {
        Uri uri = Uri.parse(url);
        String pageId = "gmu".equals(uri.getScheme()) ? uri.getHost() : url;
        String className = pageTable(activity).getProperty(pageId);
        Intent intent;
        if (className != null) {
            intent = new Intent().setClassName(activity, className);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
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
        activity.startActivity(intent);
    }

    private synchronized Properties pageTable(Context context) {
        if (mPageTable == null) {
            mPageTable = new Properties();
            try (InputStream in = context.getAssets().open("page_table.properties")) {
                mPageTable.load(in);
            } catch (IOException e) {
                LogUtils.e(TAG, "page_table.properties: " + e.getMessage());
            }
        }
        return mPageTable;
    }
}
