/*
 * Keeps the offline H5 packs up to date. fullPackUpdate asks the gateway for every pack, and
 * PackListCallback rebuilds the widget map (virtual domain to pack JSON). That callback queues
 * missing type-1 packs for background download and applies type-2 config packs. syncPackUpdate
 * asks about one domain; DomainPackCallback records the pack or downloads it at once and reports
 * through an OFFLINE_PACK_UPDATE broadcast. processedUpdatePacks holds the keys of updates in
 * progress so that the same one does not start twice. Zips are saved as <id>-<version>.zip,
 * unpacked into their install folder and deleted, and results reach the main thread through
 * mUiHandler.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.update.H5OfflinePackManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 离线包（H5 包）更新：启动时的全量刷新、页面打开前的同步更新、配置包、按需下载。
 * 离线包安装在 StreamDirectory/<h5AppId>/<version>，虚拟域名为 <h5AppId>.vhost.light.com。
 */
public class OfflineUpdateManager {
    static final String TAG = OfflineUpdateManager.class.getSimpleName();
    /** 离线包下载完成的广播，附加项为 虚拟域名 -> 1 成功 / -1 失败 */
    public static final String OFFLINE_PACK_UPDATE = "OFFLINE_PACK_UPDATE";
    /**
     * Message.what values that sendResultWithHandler posts to an on-demand caller's handler.
     */
    public static final int DOWNLOAD_PACK_SUCCESS = 111;
    public static final int DOWNLOAD_PACK_ERROR = 222;
    /**
     * Gateway namespace passed to LightRequestHelper for both pack-list requests.
     */
    private static final String NAMESPACE = "offlinegw";
    /**
     * Installed packs live in h5stream/<h5AppId>/<version>; both callbacks test whether this
     * folder exists to decide whether a pack is already installed.
     */
    public static final String StreamDirectory = GmuUtils.getSandBoxPathNoSlash() + "/h5stream";
    /**
     * Downloaded stream zips wait here as <h5AppId>-<version>.zip until unzipStream installs and
     * deletes them.
     */
    static final String StreamZipDirectory = GmuUtils.getSandBoxPathNoSlash() + "/h5streamzip";
    /**
     * Config zips wait here as <pkgType>-<version>.zip; checkAllConfigApplied scans the folder for
     * any left over of a type.
     */
    static final String ConfigZipDirectory = GmuUtils.getSandBoxPathNoSlash() + "/configzip";
    /**
     * Unpacked config packs, one folder per pkgType; each install replaces the whole folder.
     */
    static final String ConfigDirectory = GmuUtils.getSandBoxPathNoSlash() + "/config";

    /**
     * Virtual domain to OfflinePackBean JSON. Every change is pushed to H5OfflinePackManager and
     * saved under offline_widgets_map. PackListCallback reassigns this field to whatever
     * getWidgetMap returns.
     */
    Map<String, String> currentOfflineWidgetMap = new HashMap<>();
    /**
     * Domains named by the latest full list; after that list is read, map entries missing from
     * this set are removed.
     */
    Set<String> newOfflineWidgetSet = new HashSet<>();
    /** 最近一次的配置包版本 */
    String configPackVersion = "";
    /**
     * Created on the first show against the activity current at that moment, then reused with new
     * messages.
     */
    ProgressDialog progressDialog;
    /**
     * Built on the first ShowInstallDialog run; later runs show the same dialog, so its message
     * and cancel setting come from that first run.
     */
    AlertDialog alertDialog;
    /**
     * Keys of updates in progress. Stream packs use <h5AppId>.vhost.light.com, sync packs their
     * virtual domain, and config packs <pkgType><version>.vhost.light.com. Every access locks the
     * set itself.
     */
    private final Set<String> processedUpdatePacks = new HashSet<>();
    /**
     * Bound to the main looper, so posted results and dialog work run on the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /** 全量刷新：向网关取离线包列表，补齐缺少的包，去掉不再下发的包 */
    public void fullPackUpdate() {
        // With a null domain, requestBody's put removes the virtualDomain key, so the full-list
        // request carries no domain.
        LightRequestHelper.getInstance().request(NAMESPACE, "/offline/getOfflinePackList", requestBody(null),
                new PackListCallback());
    }

    /** 同步更新 domain 的离线包，结果以 OFFLINE_PACK_UPDATE 广播 */
    public void syncPackUpdate(Activity activity, String domain) {
        // A domain whose key is already held returns here, with neither a request nor a broadcast.
        if (isProcessedPackUpdate(domain)) {
            return;
        }
        // DomainPackCallback ends in a broadcast for this domain. It sends it directly, or, when
        // it starts a sync download, SyncPackDownloadCallback sends it.
        LightRequestHelper.getInstance().request(NAMESPACE, "/offline/getOfflinePackByDomain", requestBody(domain),
                new DomainPackCallback(domain));
    }

    /**
     * Request body shared by both gateway calls: app id, platform, light id, app version and, for
     * the per-domain call, the virtual domain.
     */
    private JSONObject requestBody(String domain) {
        JSONObject body = new JSONObject();
        try {
            body.put("appId", AppConfig.getAppId());
            body.put("platform", "android");
            body.put("bizAppId", LightRequestHelper.getInstance().getLightId());
            body.put("appVersion", AppConfig.getAppVersionNumber());
            body.put("virtualDomain", domain);
        } catch (JSONException e) {
            // Keys put before the failure stay in the body, which is still returned and sent.
            LogUtils.e(TAG, e.getMessage());
        }
        return body;
    }

    /** 下载配置包并解压应用 */
    public void applyConfigPack(ConfigPackBean bean) {
        // For example, pkgType "gmu" with version "1.2" gives "gmu1.2.vhost.light.com";
        // ConfigPackDownloadTask.onPostExecute removes this same key.
        String packKey = bean.getPkgType() + bean.getVersion() + ".vhost.light.com";
        // While this key is held, a second call for the same type and version does nothing; once
        // onPostExecute clears it, the version can be fetched again.
        if (isProcessedPackUpdate(packKey)) {
            return;
        }
        addProcessedPackUpdate(packKey);
        // updateStrategy 3 makes the task show a progress dialog during the download; strategy
        // picks the install prompt after unzipping.
        new ConfigPackDownloadTask(bean.getUpdateStrategy(), bean.getPkgType(), bean.getVersion(), bean,
                bean.getStrategy()).execute(bean.getUrl());
    }

    /** 按需下载一个离线包并安装，结果经 handler 告知（DOWNLOAD_PACK_SUCCESS / DOWNLOAD_PACK_ERROR） */
    public void downloadOfflinePack(String h5AppId, String version, String url, int type, JSONObject inputParams,
                                    Handler handler) {
        // For example, id "abc" and version "2" give h5streamzip/abc-2.zip; unzipStream later
        // splits the name at its first dash, so the id must contain no dash.
        String zipPath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
        // Unlike the other download paths, this one adds no key to processedUpdatePacks.
        download(url, zipPath, new OnDemandDownloadCallback(h5AppId, handler, type, inputParams, zipPath));
    }

    final void sendDownloadFinishBroadcast(String domain, int result) {
        Intent intent = new Intent(OFFLINE_PACK_UPDATE);
        // The extra's name is the domain itself and its value is 1 or -1, so a receiver looks up
        // the domain it is waiting for.
        intent.putExtra(domain, result);
        // A local broadcast reaches only receivers registered in this process through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(intent);
    }

    boolean isProcessedPackUpdate(String packKey) {
        // Checking and adding are separate locked calls; callers such as applyConfigPack first
        // test the key and then add it.
        synchronized (processedUpdatePacks) {
            return processedUpdatePacks.contains(packKey);
        }
    }

    void addProcessedPackUpdate(String packKey) {
        synchronized (processedUpdatePacks) {
            processedUpdatePacks.add(packKey);
        }
    }

    void deleteProcessedPackUpdate(String packKey) {
        synchronized (processedUpdatePacks) {
            processedUpdatePacks.remove(packKey);
        }
    }

    void deleteFile(File file) {
        GmuUtils.deleteFile(file);
    }

    /** Installs <h5AppId>-<version>.zip into StreamDirectory/<h5AppId>/<version>; the zip is deleted. */
    boolean unzipStream(String zipPath) {
        File zip = new File(zipPath);
        // A missing zip gives false; SyncPackInstallTask turns that into a -1 broadcast, and
        // OnDemandPackInstaller into DOWNLOAD_PACK_ERROR.
        if (!zip.exists()) {
            return false;
        }
        // "abc-1-beta.zip" becomes "abc-1-beta", and split("-", 2) gives id "abc" and version
        // "1-beta", target h5stream/abc/1-beta; each caller builds the name with a dash, so index
        // 1 exists.
        String name = zip.getName().substring(0, zip.getName().lastIndexOf("."));
        File target = new File(StreamDirectory + "/" + name.split("-", 2)[0] + "/" + name.split("-", 2)[1]);
        return unzipInto(zip, target);
    }

    private boolean unzipInto(File zip, File target) {
        try {
            // The old folder is removed first so files of an earlier install do not mix with the
            // new ones.
            deleteFile(target);
            LMAUpdateManager.unzipFiles(zip, target.getPath());
            LogUtils.d(TAG, "解压 " + zip + " 到 " + target);
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "解压 " + zip + " 失败: " + e.getMessage());
            // A failed unzip can leave a partial folder, so it is deleted and the version counts
            // as not installed.
            deleteFile(target);
            return false;
        } finally {
            // Runs after success and failure alike, so no zip remains after any attempt;
            // checkAllConfigApplied depends on this.
            zip.delete();
        }
    }

    void applyStreamPack(String url, String version, String h5AppId) {
        // Marks the pack as in progress; StreamPackDownloadTask downloads it and then unpacks it
        // on a thread of its own.
        addProcessedPackUpdate(h5AppId + ".vhost.light.com");
        new StreamPackDownloadTask(h5AppId, version).execute(url);
    }

    void httpDownload(String url, String version, String h5AppId) {
        // Same role as applyStreamPack but for packs that have a source_url; it uses the shared
        // downloader and HttpDownloadCallback.
        addProcessedPackUpdate(h5AppId + ".vhost.light.com");
        String zipPath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
        download(url, zipPath, new HttpDownloadCallback(h5AppId, zipPath));
    }

    /** 同步下载客户端没有的离线包，完成后广播 */
    void applyStreamPackSync(OfflinePackBean bean) {
        // Keyed by the virtual domain, which syncPackUpdate checks, so repeat requests for this
        // domain are skipped until SyncPackDownloadCallback clears the key.
        addProcessedPackUpdate(bean.getVirtualDomain());
        // source_url is used when set; otherwise the gateway url is used.
        String url = TextUtils.isEmpty(bean.getSource_Url()) ? bean.getUrl() : bean.getSource_Url();
        download(url, StreamZipDirectory + "/" + bean.getH5AppId() + "-" + bean.getVersion() + ".zip",
                new SyncPackDownloadCallback(bean));
    }

    /** Downloads url into zipPath in the background; callback gets {err_no: 0} or {err_no: -1, err_info}. */
    private void download(final String url, final String zipPath, final LightRequestCallback callback) {
        // The copy runs on AsyncTask's shared pool, and the callback is posted back, so onResult
        // always runs on the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = new JSONObject();
                try {
                    // Creates the zip folder on first use; when it already exists, mkdirs returns
                    // false, which is ignored.
                    new File(zipPath).getParentFile().mkdirs();
                    // Try-with-resources closes both streams, even when reading or writing fails
                    // halfway.
                    try (InputStream in = new URLWrapper(url).openConnection(null, 5000, null, null, null, true,
                            null, null, null).getInputStream();
                         FileOutputStream out = new FileOutputStream(zipPath)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // err_no 0 is set only after both streams have closed, so the zip is complete
                    // when the callback unpacks it.
                    result.put("err_no", 0);
                } catch (IOException | JSONException e) {
                    LogUtils.e(TAG, "下载 " + url + " 失败: " + e);
                    // A failed or partial download leaves no zip, so a later unzipStream for it
                    // returns false.
                    new File(zipPath).delete();
                    try {
                        // put returns the same object, so the two calls chain; err_info holds the
                        // exception's toString text.
                        result.put("err_no", -1).put("err_info", String.valueOf(e));
                    } catch (JSONException ignored) {
                    }
                }
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    void showProgressDialog(String msg) {
        // ConfigPackDownloadTask calls this and cancelProgressDialog from background threads, so
        // the dialog work is posted to the main thread.
        mUiHandler.post(new ShowProgressDialog(msg));
    }

    void cancelProgressDialog() {
        mUiHandler.post(new CancelProgressDialog());
    }

    /** Unzips a config pack into ConfigDirectory/<pkgType>; the zip is deleted. */
    boolean unzipConfig(String zipPath, ConfigPackBean bean) {
        // The target folder has no version in its name, so a new version of a type replaces the
        // previous one.
        return unzipInto(new File(zipPath), new File(ConfigDirectory + "/" + bean.getPkgType()));
    }

    /** Whether no config zip of this type waits in ConfigZipDirectory any more. */
    boolean checkAllConfigApplied(String pkgType) {
        // listFiles gives null when the folder is missing; the loop then stops at once and the
        // method returns true.
        File[] zips = new File(ConfigZipDirectory).listFiles();
        for (int i = 0; zips != null && i < zips.length; i++) {
            // Matches <pkgType>-*.zip; since every unzip attempt deletes its zip, true means no
            // download of this type is still waiting to be unpacked.
            if (zips[i].getName().startsWith(pkgType + "-")) {
                return false;
            }
        }
        return true;
    }

    /** 1：下次启动生效；2：提示立即安装，可取消；3：提示立即安装，不可取消 */
    void applyUpdateStrategy(int strategy) {
        // Any value other than 2 or 3 shows nothing here.
        if (strategy == 2 || strategy == 3) {
            // Both tasks go through one main-thread handler in order, so a dialog that is still
            // showing closes before the prompt is shown again.
            mUiHandler.post(new DismissInstallDialog());
            // Only strategy 2 passes cancelable true, which adds a cancel button; strategy 3
            // leaves only the install button.
            mUiHandler.post(new ShowInstallDialog("新的配置已下载，安装后生效", strategy == 2));
        }
    }

    final void sendResultWithHandler(String h5AppId, Handler handler, int type, JSONObject inputParams,
                                     boolean result) {
        // A null handler means the caller asked for no result.
        if (handler != null) {
            // arg1 carries the caller's type and obj its inputParams, so the handler can match the
            // result to its request; h5AppId rides in the data bundle.
            Message message = handler.obtainMessage(result ? DOWNLOAD_PACK_SUCCESS : DOWNLOAD_PACK_ERROR, type, 0,
                    inputParams);
            message.getData().putString("h5AppId", h5AppId);
            handler.sendMessage(message);
        }
    }

    /** The widget map serialized and Base64-encoded, as H5OfflinePackManager reads it back. */
    static String transMapToString(Map<String, String> map) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copying into a HashMap fixes the class that gets written, whatever map type was
            // passed.
            out.writeObject(new HashMap<>(map));
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage());
            // After a write failure, the callers save this empty string under offline_widgets_map.
            return "";
        }
    }

    /** The answer for one domain's pack (syncPackUpdate): records it, or starts its sync download. */
    private class DomainPackCallback implements LightRequestCallback {
        final String domain;

        DomainPackCallback(String domain) {
            this.domain = domain;
        }

        public void onResult(JSONObject response) {
            // true once the sync download has started: the finish broadcast is sent from there
            boolean syncStarted = false;
            try {
                // A null response or one without data counts as nothing to update and is reported
                // as success (1) by the outer else.
                if ((response != null) && (response.has("data"))) {
                    LogUtils.d("HSLight", "syncPackUpdate:offline,response param=" + response.toString());
                    JSONObject dataObject = response.optJSONObject("data");
                    String domainPrefix = "";
                    if (!TextUtils.isEmpty(domain)) {
                        // The part before the first dot, e.g. "abc.vhost.light.com" gives "abc",
                        // is the key of this pack in data; a domain with no dot makes substring
                        // throw, and the catch below broadcasts -1.
                        domainPrefix = domain.substring(0, domain.indexOf("."));
                    }
                    // data without this prefix, or an empty domain, is reported as failure (-1).
                    if ((!TextUtils.isEmpty(domainPrefix)) && (dataObject != null) && (dataObject.has(domainPrefix))) {
                        JSONObject packObject = dataObject.optJSONObject(domainPrefix);
                        if (packObject != null) {
                            OfflinePackBean packBean = new OfflinePackBean();
                            packBean.setVirtualDomain(packObject.optString("virtualDomain"));
                            // Only update_strategy "1" marks a sync pack; a missing value defaults
                            // to "0".
                            packBean.setSync("1".equals(packObject.optString("update_strategy", "0")));
                            packBean.setType(packObject.optString("type"));
                            packBean.setUrl(packObject.optString("url"));
                            packBean.setVersion(packObject.optString("version"));
                            packBean.setNetwork(packObject.optString("network"));
                            packBean.setFailbackUrl(packObject.optString("failbackUrl"));
                            packBean.setH5AppId(packObject.optString("h5AppId"));
                            packBean.setSource_Url(packObject.optString("source_url"));
                            // The permission list stays empty when the key is missing or is not an
                            // array; a bad entry stops the copy and leaves nulls after it.
                            String[] permissions = new String[0];
                            JSONArray permissionArray;
                            if (packObject.has("jsapi_permission")) {
                                permissionArray = packObject.optJSONArray("jsapi_permission");
                                if (permissionArray != null) {
                                    permissions = new String[permissionArray.length()];
                                    try {
                                        for (int k = 0; k < permissionArray.length(); k++) {
                                            permissions[k] = permissionArray.getString(k);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The stored permission map is reloaded, updated under
                            // <virtualDomain>_<version> (e.g. "abc.vhost.light.com_2") and saved,
                            // so JSAPIManager's static map and the preference hold the same
                            // entries.
                            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                            JSAPIManager.offlineVersionJsApiMap = preferencesManager.getListMapDataFromSharePreference("light_jsapiPermission_map");
                            JSAPIManager.offlineVersionJsApiMap.put(packBean.getVirtualDomain() + "_" + packBean.getVersion(), Arrays.asList(permissions));
                            preferencesManager.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);
                            // The permissions above are saved for whatever pack came back, but
                            // only an answer for the requested domain changes the widget map.
                            if (domain.equals(packBean.getVirtualDomain())) {
                                if ("1".equals(packBean.getType())) {
                                    LogUtils.d("HSLight", "syncPackUpdate:offline,response version=" + packBean.getVersion() + "," + "WidgetID" + " = " + packBean.getH5AppId());
                                    File packDir = new File(StreamDirectory + "/" + packBean.getH5AppId() + "/" + packBean.getVersion());
                                    // Already installed on disk: the map entry is replaced by this
                                    // answer, and success is broadcast below.
                                    if (packDir.exists()) {
                                        currentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                        currentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setWidgetMap(currentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(currentOfflineWidgetMap));
                                    } else if (packBean.isSync()) {
                                        applyStreamPackSync(packBean);
                                        syncStarted = true;
                                    } else {
                                        // Not on disk and not sync: only the map entry is written,
                                        // and the broadcast below still reports 1.
                                        currentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                                        currentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setWidgetMap(currentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(currentOfflineWidgetMap));
                                    }
                                } else if ("2".equals(packBean.getType())) {
                                    // type为2时不做处理
                                }
                            }
                        }
                        // While a sync download runs, its own callback reports the outcome, so a 1
                        // here would come before the pack exists.
                        if (!syncStarted) {
                            sendDownloadFinishBroadcast(domain, 1);
                        }
                    } else {
                        sendDownloadFinishBroadcast(domain, -1);
                    }
                } else {
                    sendDownloadFinishBroadcast(domain, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendDownloadFinishBroadcast(domain, -1);
            }
        }
    }

    /** The gateway's pack list (fullPackUpdate): updates the widget map, downloads what is missing, applies config packs. */
    private class PackListCallback implements LightRequestCallback {
        public void onResult(JSONObject result) {
            String widgetsMapKey = "offline_widgets_map";
            try {
                if (result != null) {
                    // An answer without data is read and dropped; the map stays as it is, and no
                    // download starts.
                    if (!result.has("data")) {
                        result.optInt("err_no");
                        result.optString("err_info");
                        return;
                    }
                    LogUtils.d("HSLight", "fullPackUpdate:offline,response param=" + result.toString());
                    JSONArray jsonArray = result.optJSONArray("data");
                    // A non-empty list rebuilds the state; an empty or non-array data clears the
                    // whole map in the else below.
                    if (jsonArray != null && jsonArray.length() != 0) {
                        List<OfflinePackBean> packBeans = new ArrayList<>();
                        if (newOfflineWidgetSet != null) {
                            // Cleared for each full update, so it holds only the domains of this
                            // answer.
                            newOfflineWidgetSet.clear();
                        }
                        int jsonArrayLength = jsonArray.length();
                        int i = 0;
                        while (i < jsonArrayLength) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String url = jsonObject.optString("url");
                            String version = jsonObject.optString("version");
                            String sourceUrl = jsonObject.optString("source_url");
                            String network = jsonObject.optString("network");
                            String type = jsonObject.optString("type");
                            String virtualDomain = jsonObject.optString("virtualDomain");
                            String failbackUrl = jsonObject.optString("failbackUrl");
                            String h5AppId = jsonObject.optString("h5AppId");
                            // Defaults to "0"; packs marked "1" are sync packs, which this full
                            // update never queues for download.
                            String updateStrategy = jsonObject.optString("update_strategy", "0");
                            if (newOfflineWidgetSet != null) {
                                newOfflineWidgetSet.add(virtualDomain);
                            }
                            String[] jsApiPermissionNameArray = null;
                            if (jsonObject.has("jsapi_permission")) {
                                JSONArray jsApiPermissionArray = jsonObject.optJSONArray("jsapi_permission");
                                if (jsApiPermissionArray != null) {
                                    jsApiPermissionNameArray = new String[jsApiPermissionArray.length()];
                                    int k;
                                    try {
                                        for (k = 0; k < jsApiPermissionArray.length(); ++k) {
                                            jsApiPermissionNameArray[k] = jsApiPermissionArray.getString(k);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    jsApiPermissionNameArray = new String[0];
                                }
                            } else {
                                jsApiPermissionNameArray = new String[0];
                            }
                            // The permission map is reloaded, updated and saved for every entry,
                            // in the same way as in DomainPackCallback.
                            SharedPreferencesManager sharepreferenceManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                            JSAPIManager.offlineVersionJsApiMap = sharepreferenceManager.getListMapDataFromSharePreference("light_jsapiPermission_map");
                            JSAPIManager.offlineVersionJsApiMap.put(virtualDomain + "_" + version, Arrays.asList(jsApiPermissionNameArray));
                            sharepreferenceManager.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);
                            OfflinePackBean packBean = new OfflinePackBean();
                            packBean.setVirtualDomain(virtualDomain);
                            packBean.setSync("1".equals(updateStrategy));
                            packBean.setType(type);
                            packBean.setUrl(url);
                            packBean.setVersion(version);
                            packBean.setNetwork(network);
                            packBean.setFailbackUrl(failbackUrl);
                            packBean.setH5AppId(h5AppId);
                            packBean.setSource_Url(sourceUrl);
                            if ("1".equals(type)) {
                                // The map is re-read from H5OfflinePackManager for each type-1
                                // entry, so the field follows whatever was last set there.
                                currentOfflineWidgetMap = H5OfflinePackManager.getInstance().getWidgetMap();
                                if (currentOfflineWidgetMap == null) {
                                    currentOfflineWidgetMap = new HashMap<>();
                                }
                                // For a known domain, the stored version is compared; on a change,
                                // the entry is replaced and the old version kept as recentVer,
                                // e.g. stored "1" and listed "2" give recentVer "1".
                                if (currentOfflineWidgetMap.containsKey(virtualDomain)) {
                                    try {
                                        String packJsonStr = currentOfflineWidgetMap.get(virtualDomain);
                                        String recentVersion = new JSONObject(packJsonStr).optString("version", "");
                                        if (!recentVersion.equals(version)) {
                                            currentOfflineWidgetMap.remove(virtualDomain);
                                            packBean.setRecentVer(recentVersion);
                                            currentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                                            H5OfflinePackManager.getInstance().setWidgetMap(currentOfflineWidgetMap);
                                            SharedPreferencesManager.setPreferenceValue(widgetsMapKey, transMapToString(currentOfflineWidgetMap));
                                        }
                                    } catch (JSONException jsonException) {
                                        // Stored JSON that cannot be parsed is replaced by the new
                                        // entry, which has no recentVer.
                                        currentOfflineWidgetMap.remove(virtualDomain);
                                        currentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setWidgetMap(currentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue(widgetsMapKey, transMapToString(currentOfflineWidgetMap));
                                        LogUtils.e("HSLight", jsonException.getMessage());
                                    }
                                } else {
                                    // A new domain is added as it is and saved at once.
                                    currentOfflineWidgetMap.put(virtualDomain, packBean.toJSON().toString());
                                    H5OfflinePackManager.getInstance().setWidgetMap(currentOfflineWidgetMap);
                                    SharedPreferencesManager.setPreferenceValue(widgetsMapKey, transMapToString(currentOfflineWidgetMap));
                                }
                                LogUtils.d("HSLight", "fullPackUpdate:offline,response version=" + version + ",widgetID =" + h5AppId);
                                File streamFilePath = new File(StreamDirectory + "/" + h5AppId + "/" + version);
                                // Queued only when all four hold: not a sync pack, not yet on
                                // disk, allowed on any network or the device is on Wi-Fi, and not
                                // already in progress; otherwise the pack stays only in the map.
                                if ((!packBean.isSync()) && (!streamFilePath.exists()) && (("wifi,wwan".equals(network)) || (NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()))) && (!isProcessedPackUpdate(packBean.getVirtualDomain()))) {
                                    packBeans.add(packBean);
                                }
                            } else if ("2".equals(type)) {
                                LogUtils.d("HSLight", "offline,response version=" + version);
                                // The same config version as the last one seen by this object
                                // clears offline_url and skips the entry; configPackVersion starts
                                // empty, so any non-empty version counts as new the first time.
                                if (configPackVersion.equals(version)) {
                                    SharedPreferencesManager.setPreferenceValue("offline_url", "");
                                    // Advanced here because continue jumps past the increment at
                                    // the end of the loop body.
                                    ++i;
                                    continue;
                                }
                                configPackVersion = version;
                                SharedPreferencesManager.setPreferenceValue("offline_url", url);
                                // The network rule of stream packs applies here too;
                                // configPackVersion and offline_url are already updated even when
                                // the download is skipped.
                                if ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
                                    applyConfigPack(new ConfigPackBean(jsonObject));
                                }
                            }
                            ++i;
                        }

                        // drop widgets that are no longer delivered by the server
                        Iterator<Map.Entry<String, String>> iterator = currentOfflineWidgetMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            if ((newOfflineWidgetSet != null) && (!newOfflineWidgetSet.contains(entry.getKey()))) {
                                iterator.remove();
                            }
                        }
                        // Saved after pruning, so removed domains disappear from both
                        // H5OfflinePackManager and the preference.
                        H5OfflinePackManager.getInstance().setWidgetMap(currentOfflineWidgetMap);
                        SharedPreferencesManager.setPreferenceValue(widgetsMapKey, transMapToString(currentOfflineWidgetMap));
                        int index;
                        // Downloads start only after the map is saved, one per queued pack; a
                        // source_url picks the shared downloader, and otherwise
                        // StreamPackDownloadTask runs.
                        for (index = 0; index < packBeans.size(); ++index) {
                            OfflinePackBean bean = packBeans.get(index);
                            LogUtils.d("HSLight", "离线包:" + bean.getH5AppId() + ",版本:" + bean.getVersion() + "需要下载");
                            if (!TextUtils.isEmpty(bean.getSource_Url())) {
                                httpDownload(bean.getSource_Url(), bean.getVersion(), bean.getH5AppId());
                            } else {
                                applyStreamPack(bean.getUrl(), bean.getVersion(), bean.getH5AppId());
                            }
                        }
                        return;
                    } else {
                        // The map is fetched and then emptied, so H5OfflinePackManager and the
                        // preference end up with no packs.
                        currentOfflineWidgetMap = H5OfflinePackManager.getInstance().getWidgetMap();
                        if (currentOfflineWidgetMap == null) {
                            currentOfflineWidgetMap = new HashMap<>();
                        }
                        currentOfflineWidgetMap.clear();
                        H5OfflinePackManager.getInstance().setWidgetMap(currentOfflineWidgetMap);
                        SharedPreferencesManager.setPreferenceValue(widgetsMapKey, transMapToString(currentOfflineWidgetMap));
                    }
                    return;
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (ClassNotFoundException classNotFoundException) {
                classNotFoundException.printStackTrace();
            }
        }
    }

    /** Downloads a pack's zip (applyStreamPack) and installs it on a thread of its own. */
    private class StreamPackDownloadTask extends AsyncTask<Object, Void, JSONObject> {
        final String h5AppId;
        final String version;

        StreamPackDownloadTask(String h5AppId, String version) {
            this.h5AppId = h5AppId;
            this.version = version;
        }

        protected JSONObject doInBackground(Object[] params) {
            File zipFile = new File(StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip");
            // Canonical paths catch an id or version whose ".." parts or separators would place
            // the zip outside h5streamzip; the task then ends with an empty result, and
            // onPostExecute still clears the key.
            if (!isWithinDirectory(new File(StreamZipDirectory), zipFile)) {
                LogUtils.e("HSLight", "下载zip异常: 路径无效 " + zipFile.getPath());
                return new JSONObject();
            }
            // A leftover zip from an earlier attempt is removed before the new download.
            if (zipFile.exists()) {
                deleteFile(zipFile);
            }
            String downloadUrl = (String) params[0];
            JSONObject jsonObject = new JSONObject();
            InputStream in = null;
            FileOutputStream out = null;
            BufferedInputStream bufferedIn = null;
            try {
                in = new URLWrapper(downloadUrl).openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
                File zipDir = new File(StreamZipDirectory);
                if (!zipDir.exists()) {
                    zipDir.mkdirs();
                }
                // The same path as zipFile above, built again from the folder.
                File file = new File(zipDir, h5AppId + "-" + version + ".zip");
                if (file.exists()) {
                    deleteFile(file);
                }
                LogUtils.d("HSLight", "applyStreamPack: 开始下载zip到 " + file.getAbsolutePath());
                out = new FileOutputStream(file);
                bufferedIn = new BufferedInputStream(in);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bufferedIn.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Closed before the install thread starts so every byte is on disk; the second
                // close in finally has no effect on a closed stream.
                out.close();
                LogUtils.d("HSLight", "applyStreamPack: zip下载成功! " + file.getAbsolutePath());
                String filePath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
                // Unpacking runs on its own thread, so onPostExecute clears the key before the
                // install has finished.
                new Thread(new InstallDownloadedPack(filePath)).start();
            } catch (IOException e) {
                // A failed download is only logged, and no install thread starts.
                LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferedIn != null) {
                    try {
                        bufferedIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The result carries no status; it is an empty object on every path.
            return jsonObject;
        }

        private boolean isWithinDirectory(File directory, File file) {
            try {
                String directoryPath = directory.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // The separator is appended so that a sibling folder such as h5streamzip2 fails
                // the prefix test.
                String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
                return filePath.startsWith(prefix);
            } catch (IOException e) {
                // A path that cannot be resolved counts as outside the folder.
                return false;
            }
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground; from here on, a later full update can
            // queue this pack again.
            deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
            LogUtils.d("HSLight", "离线包 " + h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
        }

        /** 离线包 zip 下载完成后解压安装 */
        private class InstallDownloadedPack implements Runnable {
            final String filePath;

            InstallDownloadedPack(String filePath) {
                this.filePath = filePath;
            }

            public void run() {
                unzipStream(filePath);
            }
        }
    }

    /** The end of a source_url download (httpDownload): installs the zip when it came. */
    private class HttpDownloadCallback implements LightRequestCallback {
        final String h5AppId;
        final String zipPath;

        HttpDownloadCallback(String h5AppId, String zipPath) {
            this.h5AppId = h5AppId;
            this.zipPath = zipPath;
        }

        public void onResult(JSONObject result) {
            LogUtils.d("HSLight", "异步下载离线zip包" + h5AppId + "结果:" + result);
            // Only err_no 0 starts the install; the key is cleared right afterwards in either
            // case, while unpacking may still be running.
            if ((result != null) && (result.has("err_no"))) {
                int errNo = result.optInt("err_no", -1);
                if (errNo == 0) {
                    new Thread(new InstallDownloadedZip()).start();
                }
            }
            deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
            LogUtils.d("HSLight", "离线包 " + h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
        }

        private class InstallDownloadedZip implements Runnable {
            public void run() {
                unzipStream(zipPath);
            }
        }
    }

    /** The end of a sync pack download (applyStreamPackSync): installs it, or broadcasts the failure. */
    class SyncPackDownloadCallback implements LightRequestCallback {
        final OfflinePackBean packBean;

        SyncPackDownloadCallback(OfflinePackBean packBean) {
            this.packBean = packBean;
        }

        public void onResult(JSONObject result) {
            LogUtils.d("HSLight", "下载同步离线zip包:" + packBean.getH5AppId() + "结果:" + result);
            // A null result counts as a failure.
            int errNo = (result != null) ? result.optInt("err_no", -1) : -1;
            if (errNo == 0) {
                // Unpacking runs in the background, and the map update and broadcast happen in
                // onPostExecute on the main thread.
                new SyncPackInstallTask().execute();
            } else {
                sendDownloadFinishBroadcast(packBean.getVirtualDomain(), -1);
                deleteProcessedPackUpdate(packBean.getVirtualDomain());
                LogUtils.d(TAG, "离线包 " + packBean.getVirtualDomain() + "移出正在更新的列表...");
            }
        }

        /** Unzips the downloaded sync pack, records it in the widget map and broadcasts the result. */
        private class SyncPackInstallTask extends AsyncTask<Void, Void, Boolean> {
            protected Boolean doInBackground(Void[] params) {
                LogUtils.d("HSLight", "同步离线包 " + packBean.getH5AppId() + "下载完成...");
                // The same zip name that applyStreamPackSync downloaded to.
                return unzipStream(StreamZipDirectory + "/" + packBean.getH5AppId() + "-" + packBean.getVersion() + ".zip");
            }

            protected void onPostExecute(Boolean unZipSuccess) {
                super.onPostExecute(unZipSuccess);
                if (unZipSuccess) {
                    try {
                        // On the first install of a domain, recentVer is the new version itself;
                        // otherwise it is the version stored before, e.g. stored "1" and installed
                        // "2" give recentVer "1".
                        if (currentOfflineWidgetMap.get(packBean.getVirtualDomain()) == null) {
                            packBean.setRecentVer(packBean.getVersion());
                            currentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                        } else {
                            String packJsonStr = currentOfflineWidgetMap.get(packBean.getVirtualDomain());
                            JSONObject packJson = new JSONObject(packJsonStr);
                            String recentVersion = packJson.optString("version");
                            packBean.setRecentVer(recentVersion);
                            currentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                            currentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                        }
                        H5OfflinePackManager.getInstance().setWidgetMap(currentOfflineWidgetMap);
                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(currentOfflineWidgetMap));
                    } catch (JSONException jsonException) {
                        currentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                        currentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                        H5OfflinePackManager.getInstance().setWidgetMap(currentOfflineWidgetMap);
                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", transMapToString(currentOfflineWidgetMap));
                    }
                    // Success is broadcast only after the map and preference have been saved, so a
                    // receiver sees the new entry.
                    sendDownloadFinishBroadcast(packBean.getVirtualDomain(), 1);
                } else {
                    sendDownloadFinishBroadcast(packBean.getVirtualDomain(), -1);
                }
                // The key is cleared after the broadcast on both outcomes, so syncPackUpdate works
                // for this domain again.
                deleteProcessedPackUpdate(packBean.getVirtualDomain());
                LogUtils.d(TAG, "离线包 " + packBean.getVirtualDomain() + "移出正在更新的列表...");
            }
        }
    }

    /** 下载配置包并解压应用 */
    private class ConfigPackDownloadTask extends AsyncTask<Object, Void, JSONObject> {
        /** 为3时显示下载进度*/
        int updateStrategy;
        String pkgType;
        String gmuConfVersion;
        /**
         * configPack中的重要属性信息
         */
        ConfigPackBean bean;
        int strategy;

        ConfigPackDownloadTask(int updateStrategy, String pkgType, String gmuConfVersion, ConfigPackBean bean, int strategy) {
            this.updateStrategy = updateStrategy;
            this.pkgType = pkgType;
            this.gmuConfVersion = gmuConfVersion;
            this.bean = bean;
            this.strategy = strategy;
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            /**http下载configpack */
            if (updateStrategy == 3) {
                // Called on the background thread; showProgressDialog posts the dialog to the main
                // thread.
                showProgressDialog("配置文件下载中");
            }
            //删除旧的配置包
            File oldZipFile = new File(ConfigZipDirectory + "/" + pkgType + "-" + gmuConfVersion + ".zip");
            if (oldZipFile.exists()) {
                deleteFile(oldZipFile);
            }
            String url = (String) params[0];
            JSONObject result = new JSONObject();
            BufferedInputStream bis = null;
            InputStream inputStream = null;
            // 保存文件的输出流
            FileOutputStream outStream = null;
            try {
                // 获得网络连接
                URLWrapper urlWrapper = new URLWrapper(url);
                inputStream = urlWrapper.openConnection(null,
                        5000, null, null, null, true, null, null, null).getInputStream();
                //下载到配置包目录
                File destDir = new File(ConfigZipDirectory);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // The same path as oldZipFile above.
                File zipFile = new File(destDir, pkgType + "-" + gmuConfVersion + ".zip");
                if (zipFile.exists()) {
                    deleteFile(zipFile);
                }
                LogUtils.d(TAG, "applyConfigPack: 开始zip下载到 " + zipFile.getAbsolutePath());
                outStream = new FileOutputStream(zipFile);
                bis = new BufferedInputStream(inputStream);
                int len = -1;
                byte[] buffer = new byte[1024];

                while ((len = bis.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                //下载成功，解压应用
                LogUtils.d(TAG, "applyConfigPack: zip下载成功! " + zipFile.getAbsolutePath());

                final String filePath = ConfigZipDirectory + "/" + pkgType + "-" + gmuConfVersion + ".zip";
                // The install runs on its own thread, so onPostExecute clears the key once the
                // download returns, before unpacking ends.
                new Thread(new ConfigPackInstaller(filePath)).start();
            } catch (IOException ioe) {
                // A failed download closes the dialog shown for strategy 3; with no dialog
                // showing, the cancel does nothing.
                cancelProgressDialog();
                ioe.printStackTrace();
            } catch (Exception e) {
                cancelProgressDialog();
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The result is always an empty object; the outcome is shown only through dialogs and
            // logs.
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // This is the key applyConfigPack set, so this version may be fetched again from now
            // on.
            deleteProcessedPackUpdate(pkgType + gmuConfVersion + ".vhost.light.com");
            LogUtils.d(TAG, "配置包 " + pkgType + gmuConfVersion + ".vhost.light.com" + "移出正在更新的列表...");
        }

        /** Unzips the downloaded config pack and, once every config zip is applied, follows its strategy. */
        private class ConfigPackInstaller implements Runnable {
            final String filePath;

            ConfigPackInstaller(String filePath) {
                this.filePath = filePath;
            }

            public void run() {
                //configPack下载成功，解压，解析
                if (unzipConfig(filePath, bean)) {
                    //解压成功，看有没有全部配置文件解析完成
                    if (checkAllConfigApplied(pkgType)) {
                        //都完成就取消显示
                        cancelProgressDialog();
                        //用新的配置包更新
                        applyUpdateStrategy(strategy);
                    }
                } else {
                    //出错,取消显示
                    cancelProgressDialog();
                }
            }
        }
    }

    private class ShowProgressDialog implements Runnable {
        String msg;

        ShowProgressDialog(String msg) {
            this.msg = msg;
        }

        public void run() {
            try {
                // The dialog is tied to the activity that was current at the first show; later
                // shows reuse it with the new message.
                Activity activity = HybridCore.getInstance().getCurrentActivity();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setProgressStyle(
                            ProgressDialog.STYLE_SPINNER);
                }
                progressDialog.setMessage(msg);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CancelProgressDialog implements Runnable {
        public void run() {
            if (progressDialog != null
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /** Asks to install the new config now: "立即安装" restarts the offline pages, "取消" only where cancelable. */
    private class ShowInstallDialog implements Runnable {
        String msg;
        boolean cancelable;

        ShowInstallDialog(String msg, boolean cancelable) {
            this.msg = msg;
            this.cancelable = cancelable;
        }

        public void run() {
            try {
                Activity activity = HybridCore.getInstance().getCurrentActivity();
                if (alertDialog == null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                            .setMessage(msg).setCancelable(cancelable)
                            .setPositiveButton("立即安装", new InstallNowListener());

                    if (cancelable) {
                        dialog.setNegativeButton("取消", new CancelListener());
                    }
                    alertDialog = dialog.create();
                }
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class InstallNowListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                // restartOfflineGMU is called only when GmuManager returns an instance; the dialog
                // closes in either case.
                if (GmuManager.getInstance() != null) {
                    GmuManager.getInstance().restartOfflineGMU();
                }
                dialog.dismiss();
            }
        }

        private class CancelListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    private class DismissInstallDialog implements Runnable {
        public void run() {
            if (alertDialog != null
                    && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    /** 按需下载离线包的结果：下载成功则解压安装（OnDemandPackInstaller），失败直接告知 handler */
    private class OnDemandDownloadCallback implements LightRequestCallback {
        String h5AppId;
        Handler mHandler;
        int type;
        JSONObject inputParams;
        String zipPath;

        OnDemandDownloadCallback(String h5AppId, Handler handler, int type, JSONObject inputParams, String zipPath) {
            this.h5AppId = h5AppId;
            this.mHandler = handler;
            this.type = type;
            this.inputParams = inputParams;
            this.zipPath = zipPath;
        }

        public void onResult(JSONObject result) {
            // A null result or any non-zero err_no reports DOWNLOAD_PACK_ERROR at once, without
            // unpacking.
            if (result != null && result.optInt("err_no", -1) == 0) {
                new Thread(new OnDemandPackInstaller(zipPath)).start();
            } else {
                sendResultWithHandler(h5AppId, mHandler, type, inputParams, false);
            }
        }

        private class OnDemandPackInstaller implements Runnable {
            String filePath;

            OnDemandPackInstaller(String filePath) {
                this.filePath = filePath;
            }

            public void run() {
                boolean result = false;
                // The result is true only when unzipStream installed the zip; it is sent from this
                // thread, and the handler delivers it on its own looper.
                if (unzipStream(filePath)) {
                    result = true;
                }
                sendResultWithHandler(h5AppId, mHandler, type, inputParams, result);
            }
        }
    }
}
