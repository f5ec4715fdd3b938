/*
 * Runs a remote version check for the app and acts on the answer. checkLiveUpdateVersion sends
 * device, user and app details to the "deploygw" light request, and mRequestCallback posts the
 * reply to mHandler. ResultHandler hands it to onLiveUpdateVersionResponse, which passes a
 * non-empty "data" object to doUpdate. doUpdate uses upgradeMode and stored preferences
 * ("curversion", "updateType", "live_notify_time") to choose between a skippable prompt, a forced
 * prompt or nothing. An accepted prompt asks for storage permission, then downloads an APK or
 * opens the link in a viewer and exits. A callback must be set first, because every outcome is
 * reported through it.
 */
package com.wellebex.servicegmu;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.UpdateUtil;
import com.wellebex.h5update.H5ResourceMD5Utils;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LiveUpdateManager implements ILiveUpdateManager {
    /**
     * Lazily created by getInstance under the class lock, so callers share one manager, one
     * callback and one handler.
     */
    private static LiveUpdateManager mInstance;
    private static final String TAG = LiveUpdateManager.class.getSimpleName();
    /**
     * Must be set through setLiveUpdateCallback before checkLiveUpdateVersion, which returns early
     * without it. It receives every result code and gets the first chance to show its own dialog.
     */
    ILiveUpdateCallback mLiveUpdateCallback;

    /**
     * Result codes sent to onLiveUpdateResult. OK also covers a dismissed or suppressed prompt, so
     * it means "carry on" rather than "updated".
     */
    public static final int OK = 0;
    public static final int UPDATE_FAILED = 1;
    public static final int DONT_UPDATE = 2;

    public static synchronized LiveUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new LiveUpdateManager();
        }
        return mInstance;
    }

    @Override
    public void checkLiveUpdateVersion(Activity activity) {
        if (mLiveUpdateCallback == null) {
            LogUtils.e(TAG, "Please set the callback.");
            return;
        }
        String appId = AppConfig.getAppId();
        // Stored in the field as well as sent, so the last value used stays on the instance.
        mBizAppId = LightRequestHelper.getInstance().getLightId();
        String appVersion = AppConfig.getAppVersionNumber();
        boolean rooted = BaseTool.isDeviceRoot();
        boolean onWifi = NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext());
        // Only two values are reported: "wifi" when on Wi-Fi, and "wwan" for any other state,
        // offline included.
        String networkStatus = onWifi ? "wifi" : "wwan";
        String userId = UserManager.getUid();
        String username = UserManager.getNickname();
        String model = BaseTool.getDeviceBrand();
        String sysInfo = AppConfig.getSysVersionInfo();
        String deviceId = LightRequestHelper.getDeviceUUID();
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("platform", "android");
            json.put("bizAppId", mBizAppId);
            json.put("appVersion", appVersion);
            json.put("breakout", rooted);
            json.put("network", networkStatus);
            json.put("userId", userId);
            json.put("userName", username);
            json.put("model", model);
            json.put("sysInfo", sysInfo);
            json.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            // The same device UUID is sent under both "deviceId" and "udid".
            json.put("deviceId", deviceId);
            json.put("udid", deviceId);
            LightRequestHelper.getInstance().request("deploygw", LightRequestHelper.getFunctionVersion(), json,
                    mRequestCallback);
        } catch (Exception e) {
            // Any exception while building or sending the request is reported as UPDATE_FAILED, so
            // the caller is not left waiting.
            Log.e(TAG, e.getMessage(), e.getCause());
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
        }

    }

    /**
     * Posts every reply to mHandler instead of handling it here, so parsing and dialogs run on the
     * looper of the thread that built the singleton, whatever thread delivers the reply.
     */
    final private LightRequestCallback mRequestCallback = new LightRequestCallback() {
        @Override
        public void onResult(JSONObject json) {
            LogUtils.d(TAG, "checkOfflinePackVersion 检测H5包更新请求返回");
            // A null reply is only logged and still posted; the handler turns it into
            // UPDATE_FAILED.
            if (json == null) {
                LogUtils.e(TAG, "checkLiveUpdate error json is null!");
            }
            Message msg = new Message();
            msg.obj = json;
            msg.what = LightRequestHelper.CHECK_LIVEUPDATE;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void setLiveUpdateCallback(ILiveUpdateCallback callback) {
        this.mLiveUpdateCallback = callback;
    }

    /**
     * Treats a reply without "data", or with an empty or non-object "data", as no newer version
     * and reports UPDATE_FAILED; otherwise doUpdate takes over and reports the result itself.
     */
    private void onLiveUpdateVersionResponse(JSONObject json) {
        if (json == null) {
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
            return;
        }
        try {

            if (json.has("data")) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && data != JSONObject.NULL && data.length() != 0) {
                    doUpdate(data);
                } else {// 没有最新版本信息
                    LogUtils.i(TAG, "onLiveUpdateVersionResponse result:", json.toString());
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    }
                }
            } else {// 没有最新版本信息
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                }
            }
            LogUtils.e(TAG, json.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e.getCause());
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
        }
    }

    /**
     * Any reply that reaches this point overwrites the stored "curversion". Without an
     * "upgradeMode" key, the stored update type is cleared and UPDATE_FAILED is sent.
     */
    private void doUpdate(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        final String url = jsonObject.optString("url");
        final String newApkUrl = jsonObject.optString("sourceUrl");
        String newversion = jsonObject.optString("curVersion");
        // Read before the overwrite on the next line, so oldversion holds the version from the
        // previous reply. Example: stored "2.1.0", reply "2.1.1" gives oldversion "2.1.0", and
        // "2.1.1" is saved.
        final String oldversion = SharedPreferencesManager.getStringPreferenceSaveValue("curversion");
        SharedPreferencesManager.setPreferenceValue("curversion", newversion);
        String versionDesc = jsonObject.optString("versionDesc");
        int notifyDay = jsonObject.optInt("notifyDay");
        if (!jsonObject.has("upgradeMode")) {
            SharedPreferencesManager.setPreferenceValue("updateType", "");
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
            return;
        }
        // 判断升级模式
        int upgradeMode = jsonObject.optInt("upgradeMode");

        UpdateInfo info = new UpdateInfo();
        // Continues only when compareVersion returns 1 for the reply's version against the
        // installed version; any other result is reported as UPDATE_FAILED.
        boolean needUpdate = BaseTool.compareVersion(newversion, AppConfig.getAppVersionNumber()) == 1;
        if (!needUpdate) {
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
            return;
        }

        info.setUpgradeMode(upgradeMode);
        info.setUrl(url);
        info.setDownloadNewUrl(newApkUrl);
        info.setVersion(newversion);
        info.setVersionDesc(versionDesc);
        info.setNotifyDay(notifyDay);
        // Mode 1 is shown once per version, mode 2 on each check, and mode 3 is forced. Any other
        // value shows nothing and reports no result.
        switch (upgradeMode) {
            case 1:// 同一版本只显示一次
                // Skips the prompt when the stored type is already "once" and the server version
                // matches the one from the previous reply. Example: two replies both carrying
                // "3.0.1" in mode 1 give OK with no dialog the second time.
                boolean offeredOnce = (SharedPreferencesManager.getStringPreferenceSaveValue("updateType")).equals("once") && newversion.equals(oldversion);
                if (offeredOnce) {
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(OK);
                    }
                    return;
                }
                // No break here: after marking the version as offered, mode 1 falls through into
                // mode 2's prompt code.
                SharedPreferencesManager.setPreferenceValue("updateType", "once");
            case 2:// 直接显示
                // Guarded because mode 1 reaches this line too and must keep its "once" marker.
                if (upgradeMode == 2) {
                    SharedPreferencesManager.setPreferenceValue("updateType", "no-force");
                }
                // If customLiveUpdateDialog returns true, the callback shows its own dialog; this
                // code then shows nothing and reports no result.
                if (mLiveUpdateCallback != null && !mLiveUpdateCallback.customLiveUpdateDialog(info)) {
                    long nearNotifyTime = SharedPreferencesManager.getLongPreferenceSaveValue("live_notify_time");
                    // The prompt is suppressed only when the version is unchanged and the stored
                    // notify time lies in the future. In every other case the time is reset to 0
                    // and the prompt is shown.
                    boolean isNotifyOneDay = newversion.equals(oldversion) && nearNotifyTime > System.currentTimeMillis();
                    if (!isNotifyOneDay) {
                        SharedPreferencesManager.setPreferenceValue("live_notify_time", 0L);
                    }
                    boolean isNeedNotify = !isNotifyOneDay;
                    if (!isNeedNotify) {
                        if (mLiveUpdateCallback != null) {
                            mLiveUpdateCallback.onLiveUpdateResult(OK);
                        }
                        return;
                    }
                    // The notifyDay from the reply goes to the dialog helper. "Update now" asks
                    // for permission and starts the download; "Not now" reports OK.
                    OnlineUpdateNotificationHelper.confirmDialog(HybridCore.getInstance().getCurrentActivity(), notifyDay, "发现新版本", "更新介绍：\n" + versionDesc, "立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(),
                                        permissions, new PermissionCallBack() {
                                            @Override
                                            public void onSucceeded(Bundle extras) {
                                                // A non-empty "sourceUrl" takes priority over "url".
                                                if (!TextUtils.isEmpty(newApkUrl)) {
                                                    openNewDownloadPage(newApkUrl);
                                                } else {
                                                    openDownloadPage(url);
                                                }

                                                if (mLiveUpdateCallback != null) {
                                                    mLiveUpdateCallback.onLiveUpdateResult(OK);
                                                }
                                            }

                                            @Override
                                            public void onFailed(Bundle extras) {
                                                // Refusing storage permission ends the process, so
                                                // no result is reported on this path.
                                                Toast.makeText(HybridCore.getInstance().getCurrentActivity(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG)
                                                        .show();
                                                HybridCore.getInstance().getCurrentActivity().finish();
                                                System.exit(0);
                                            }
                                        });

                            } catch (Exception e) {
                                // If the permission request throws, the caller gets UPDATE_FAILED
                                // instead of waiting for a result.
                                e.printStackTrace();
                                if (mLiveUpdateCallback != null) {
                                    mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                                }
                            }
                        }
                    }, "暂不更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mLiveUpdateCallback != null) {
                                mLiveUpdateCallback.onLiveUpdateResult(OK);
                            }
                        }
                    });
                }
                break;
            case 3:// 强制更新
                // Recorded before the dialog whether or not the custom dialog takes over.
                SharedPreferencesManager.setPreferenceValue("updateType", "force");
                if (mLiveUpdateCallback != null && !mLiveUpdateCallback.customLiveUpdateDialog(info)) {
                    // The forced dialog has one button. Unlike modes 1 and 2, no OK is reported,
                    // so the caller never hears back while the update is pending.
                    OnlineUpdateNotificationHelper
                            .alertDialog(HybridCore.getInstance().getCurrentActivity(), "更新介绍：\n" + versionDesc, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                        PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(),
                                                permissions, new PermissionCallBack() {
                                                    @Override
                                                    public void onSucceeded(Bundle extras) {
                                                        if (!TextUtils.isEmpty(newApkUrl)) {
                                                            openNewDownloadPage(newApkUrl);
                                                        } else {
                                                            openDownloadPage(url);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailed(Bundle extras) {
                                                        Toast.makeText(HybridCore.getInstance().getContext(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG)
                                                                .show();
                                                        HybridCore.getInstance().getCurrentActivity().finish();
                                                        System.exit(0);
                                                    }
                                                });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "当前版本过低", "立即更新");

                }
                break;
            default:
                break;
        }

    }

    /**
     * Used for "sourceUrl". An APK path is downloaded under a name made from the MD5 of the full
     * URL plus ".apk", so different URLs get different files. Any other link is opened with
     * ACTION_VIEW, and the process exits right after.
     */
    final void openNewDownloadPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // Only the path is tested, so a query string does not stop an ".apk" match, for
            // example "/pkg/app.apk?t=1".
            if(path.endsWith(".apk")){
                try {
                    String apkName = H5ResourceMD5Utils.getInstance().getStringMD5(url) + ".apk";
                    LogUtils.e("HSL", "新的下载apkName = " + apkName);
                    UpdateUtil.getInstance().download(HybridCore.getInstance().getPageManager().getCurrentActivity(), url, apkName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                HybridCore.getInstance().getCurrentActivity().startActivity(intent);
                System.exit(0);
            }
        }
    }

    /**
     * Used for the plain "url". The APK file keeps the last path segment as its name; example:
     * "/files/v2/app.apk" is saved as "app.apk". A non-APK link is opened in a viewer, and the
     * process exits.
     */
    final void openDownloadPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (path.endsWith(".apk")) {
                String apkName = path.substring(path.lastIndexOf("/") + 1);
                UpdateUtil.getInstance().download(HybridCore.getInstance().getPageManager().getCurrentActivity(), url, apkName);
            } else {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                HybridCore.getInstance().getCurrentActivity().startActivity(intent);
                System.exit(0);
            }
        }
    }

    private String mBizAppId = "";
    /**
     * Built during field initialization on the thread that first calls getInstance, so replies are
     * handled on that thread's looper.
     */
    final ResultHandler mHandler = new ResultHandler(this);

    /**
     * Static with a weak reference so that the handler holds no strong reference to the manager.
     */
    static class ResultHandler extends Handler {
        WeakReference<LiveUpdateManager> mWeakReference;

        private ResultHandler(LiveUpdateManager manager) {
            mWeakReference = new WeakReference<LiveUpdateManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            final LiveUpdateManager manager = mWeakReference.get();
            if (manager != null) {
                LogUtils.d(TAG, "checkLiveUpdate handleMessage resp");
                // A null msg.obj also fails this instanceof test, so a null reply ends here with
                // UPDATE_FAILED.
                if(!(msg.obj instanceof JSONObject)){
                    LogUtils.e(TAG, "checkOfflinePackVersion handleMessage error");
                    manager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    return;
                }
                JSONObject jsonObject = (JSONObject) msg.obj;
                if (jsonObject == null) {
                    if (manager.mLiveUpdateCallback != null) {
                        manager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    }
                    return;
                }
                manager.onLiveUpdateVersionResponse(jsonObject);
            }
        }
    }

    private int versionnameToInt(String versionname) {
        int version = 0;
        try {
            String numVersion = versionname;
            String[] p = numVersion.split(".");
            if (p != null) {
                int len = p.length;
                if (len == 4) {
                    len = 3;
                    numVersion = versionname.substring(0, versionname.lastIndexOf("."));
                }
                int start = numVersion.length() - len - 1;
                for (int i = 0; i < len; i++) {

                    int temp = !TextUtils.isEmpty(p[i]) ? Integer.valueOf(p[i]) : 0;
                    start = start - p[i].length();
                    for (int j = 0; j < start; j++) {
                        temp = temp * 10;
                    }
                    version += temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
