/*
 * Reports basic app facts for the framework: the package name as the app id, the manifest
 * versionName and the Android release string, all read through HybridCore's application context.
 * The transfer root is built once when the class loads, so that context must already exist by
 * then.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wellebex.gmubase.utils.GmuUtils;

/**
 * 应用信息与本地目录
 */
public class AppConfig {
    /** 本地文件传输根目录（应用沙箱），结尾带斜杠 */
    public static final String QII__LOCAL_FILEPATH_TRANSFER = GmuUtils.getSandBoxPathNoSlash() + "/";

    public static String getAppId() {
        return HybridCore.getInstance().getContext().getPackageName();
    }

    /** The app's versionName from the manifest, "" when it can't be read. */
    public static String getAppVersionNumber() {
        Context context = HybridCore.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSysVersionInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
