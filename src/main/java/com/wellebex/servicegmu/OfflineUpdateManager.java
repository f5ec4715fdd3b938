package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.URLWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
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
    public static final int DOWNLOAD_PACK_SUCCESS = 111;
    public static final int DOWNLOAD_PACK_ERROR = 222;
    private static final String NAMESPACE = "offlinegw";
    public static final String StreamDirectory = GmuUtils.getSandBoxPathNoSlash() + "/h5stream";
    static final String StreamZipDirectory = GmuUtils.getSandBoxPathNoSlash() + "/h5streamzip";
    static final String ConfigZipDirectory = GmuUtils.getSandBoxPathNoSlash() + "/configzip";
    static final String ConfigDirectory = GmuUtils.getSandBoxPathNoSlash() + "/config";

    Map<String, String> CurrentOfflineWidgetMap = new HashMap<>();
    Set<String> newOfflineWidgetSet = new HashSet<>();
    /** 最近一次的配置包版本 */
    String VERSION = "";
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    private final Set<String> processedUpdatePacks = new HashSet<>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /** 全量刷新：向网关取离线包列表，补齐缺少的包，去掉不再下发的包 */
    public void fullPackUpdate() {
        LightRequestHelper.getInstance().request(NAMESPACE, "/offline/getOfflinePackList", requestBody(null),
                new OfflineUpdateManager$2(this));
    }

    /** 同步更新 domain 的离线包，结果以 OFFLINE_PACK_UPDATE 广播 */
    public void syncPackUpdate(Activity activity, String domain) {
        if (isProcessedPackUpdate(domain)) {
            return;
        }
        LightRequestHelper.getInstance().request(NAMESPACE, "/offline/getOfflinePackByDomain", requestBody(domain),
                new OfflineUpdateManager$1(this, domain));
    }

    private JSONObject requestBody(String domain) {
        JSONObject body = new JSONObject();
        try {
            body.put("appId", AppConfig.getAppId());
            body.put("platform", "android");
            body.put("bizAppId", LightRequestHelper.getInstance().getLightId());
            body.put("appVersion", AppConfig.getAppVersionNumber());
            body.put("virtualDomain", domain);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return body;
    }

    /** 下载配置包并解压应用 */
    public void applyConfigPack(ConfigPackBean bean) {
        String packKey = bean.getPkgType() + bean.getVersion() + ".vhost.light.com";
        if (isProcessedPackUpdate(packKey)) {
            return;
        }
        addProcessedPackUpdate(packKey);
        new OfflineUpdateManager$10(this, bean.getUpdateStrategy(), bean.getPkgType(), bean.getVersion(), bean,
                bean.getStrategy()).execute(bean.getUrl());
    }

    /** 按需下载一个离线包并安装，结果经 handler 告知（DOWNLOAD_PACK_SUCCESS / DOWNLOAD_PACK_ERROR） */
    public void downloadOfflinePack(String h5AppId, String version, String url, int type, JSONObject inputParams,
                                    Handler handler) {
        String zipPath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
        download(url, zipPath, new OfflineUpdateManager$15(this, h5AppId, handler, type, inputParams, zipPath));
    }

    final void sentDownloadFinishBroadcast(String domain, int result) {
        Intent intent = new Intent(OFFLINE_PACK_UPDATE);
        intent.putExtra(domain, result);
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(intent);
    }

    boolean isProcessedPackUpdate(String packKey) {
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
        if (!zip.exists()) {
            return false;
        }
        String name = zip.getName().substring(0, zip.getName().lastIndexOf("."));
        File target = new File(StreamDirectory + "/" + name.split("-", 2)[0] + "/" + name.split("-", 2)[1]);
        return unzipInto(zip, target);
    }

    private boolean unzipInto(File zip, File target) {
        try {
            deleteFile(target);
            LMAUpdateManager.unzipFiles(zip, target.getPath());
            LogUtils.d(TAG, "解压 " + zip + " 到 " + target);
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "解压 " + zip + " 失败: " + e.getMessage());
            deleteFile(target);
            return false;
        } finally {
            zip.delete();
        }
    }

    void applyStreamPack(String url, String version, String h5AppId) {
        addProcessedPackUpdate(h5AppId + ".vhost.light.com");
        new OfflineUpdateManager$5(this, h5AppId, version).execute(url);
    }

    void httpDownload(String url, String version, String h5AppId) {
        addProcessedPackUpdate(h5AppId + ".vhost.light.com");
        String temZipPath = StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
        download(url, temZipPath, new OfflineUpdateManager$6(this, h5AppId, temZipPath));
    }

    /** 同步下载客户端没有的离线包，完成后广播 */
    void applyStreamPackSync(OfflinePackBean bean) {
        addProcessedPackUpdate(bean.getVirtualDomain());
        String url = TextUtils.isEmpty(bean.getSource_Url()) ? bean.getUrl() : bean.getSource_Url();
        download(url, StreamZipDirectory + "/" + bean.getH5AppId() + "-" + bean.getVersion() + ".zip",
                new OfflineUpdateManager$7(this, bean));
    }

    /** Downloads url into zipPath in the background; callback gets {err_no: 0} or {err_no: -1, err_info}. */
    private void download(final String url, final String zipPath, final LightRequestCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = new JSONObject();
                try {
                    new File(zipPath).getParentFile().mkdirs();
                    try (InputStream in = new URLWrapper(url).openConnection(null, 5000, null, null, null, true,
                            null, null, null).getInputStream();
                         FileOutputStream out = new FileOutputStream(zipPath)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    result.put("err_no", 0);
                } catch (IOException | JSONException e) {
                    LogUtils.e(TAG, "下载 " + url + " 失败: " + e);
                    new File(zipPath).delete();
                    try {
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
        mUiHandler.post(new OfflineUpdateManager$11(this, msg));
    }

    void cancelProgressDialog() {
        mUiHandler.post(new OfflineUpdateManager$12(this));
    }

    /** Unzips a config pack into ConfigDirectory/<pkgType>; the zip is deleted. */
    boolean unzipConfig(String zipPath, ConfigPackBean bean) {
        return unzipInto(new File(zipPath), new File(ConfigDirectory + "/" + bean.getPkgType()));
    }

    /** Whether no config zip of this type waits in ConfigZipDirectory any more. */
    boolean checkAllConfigApplied(String pkgType) {
        File[] zips = new File(ConfigZipDirectory).listFiles();
        for (int i = 0; zips != null && i < zips.length; i++) {
            if (zips[i].getName().startsWith(pkgType + "-")) {
                return false;
            }
        }
        return true;
    }

    /** 1：下次启动生效；2：提示立即安装，可取消；3：提示立即安装，不可取消 */
    void applyUpdateStrategy(int strategy) {
        if (strategy == 2 || strategy == 3) {
            mUiHandler.post(new OfflineUpdateManager$14(this));
            mUiHandler.post(new OfflineUpdateManager$13(this, "新的配置已下载，安装后生效", strategy == 2));
        }
    }

    final void sendResultWithHandler(String h5AppId, Handler handler, int type, JSONObject inputParams,
                                     boolean result) {
        if (handler != null) {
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
            out.writeObject(new HashMap<>(map));
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }
}
