/*
 * Downloads a new installation package through the system DownloadManager, which keeps running
 * outside the app and shows progress in a notification.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 新版本安装包的下载，交给系统下载管理器
 */
public class UpdateUtil {
    private static UpdateUtil instance;

    public static synchronized UpdateUtil getInstance() {
        if (instance == null) {
            instance = new UpdateUtil();
        }
        return instance;
    }

    /** Downloads url into the app's Download folder as apkName, showing the progress. */
    public long download(Activity activity, String url, String apkName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // apkName serves as both the notification title and the file name.
        request.setTitle(apkName);
        // The notification stays after the download finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, apkName);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the download id, which identifies this download in later DownloadManager
        // queries.
        return manager.enqueue(request);
    }
}
