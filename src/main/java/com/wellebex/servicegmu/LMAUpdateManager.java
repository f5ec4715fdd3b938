/*
 * Downloads mini-program zip packages, unpacks them into a sandbox folder tree, and asks a gateway
 * for package metadata. mpUpdateByKey and preMPUpdateByKey query the gateway through
 * LightRequestHelper and cache the returned server list in shared preferences. When the folder
 * stream/<key>/<version> is missing, they call applyStreamPackSync, which downloads the zip into
 * streamzip on an AsyncTask and then calls unzipStream. unzipStream extracts into a temporary
 * folder and then moves the result into stream. A lock-guarded set marks keys whose download task
 * is running: a key is added before the task starts and removed in onPostExecute. Results go out
 * as the local broadcast "LMA_PACK_UPDATE", and fetchMiniZip also reports through a Handler.
 */
package com.wellebex.servicegmu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILMAUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.update.LMAPackManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as one shared instance through getInstance; apart from the in-progress key set, all state
 * lives in files under the sandbox folder.
 */
public class LMAUpdateManager implements ILMAUpdateManager{

    // 保存小程序版本存储位置
    private static final String LMA_PACKAGE_MAP = "lma_package_map";
    /**
     * Log tag for most messages here; the download and unzip paths log under "HSLight" instead.
     */
    static final String TAG = LMAUpdateManager.class.getSimpleName();

    /**
     * Keys whose download task is running. It is read and written only inside the three
     * lock-guarded methods below.
     */
    private Set<String> processedUpdatePacks = new HashSet<>();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LMAUpdateManager mInstance;

    /**
     * Monitor that serializes every access to processedUpdatePacks.
     */
    private static final Object lock = new Object();

    /**
     * Sandbox root. The stream, temporary and zip folders below are all built from this same
     * sandbox path.
     */
    private static final String OFFLINE_PATH = GmuUtils.getSandBoxPathNoSlash();// 小程序沙箱目录
    // 下载更新过的小程序目录
    static final String PackageDirectory = GmuUtils.getSandBoxPathNoSlash() + "/stream";
    // 缓存目录
    private static final String PackageTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/streamtemp";
    /**
     * Downloaded zips are named <key>-<version>.zip; unzipStream recovers the key and version by
     * parsing that file name. A zip is deleted once its install finishes or fails, so any file
     * left here is still waiting to be unpacked.
     */
    static final String PackageZipDirectory = OFFLINE_PATH + "/streamzip";

    // 小程序包下载成功
    private static final int DOWNLOAD_MINIPACK_SUCCESS = 111;
    // 小程序包下载失败
    private static final int DOWNLOAD_MINIPACK_ERROR = 222;

    /**
     * Broadcast by preMPUpdateByKey when the response has no data object, an empty key or version,
     * a key that differs from the one requested, or authStatus 2.
     */
    public static final int MSG_RESULT_ERROR_NO_PRE_INFO = -3;

    // 安装/更新失败
    public static final int MSG_RESULT_FAILED = -1;
    // 安装/更新完成
    public static final int MSG_RESULT_FINISH = 1;

    /**
     * Private, so callers must go through getInstance.
     */
    private LMAUpdateManager(){ }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static LMAUpdateManager getInstance(){
        if(mInstance == null){
            mInstance = new LMAUpdateManager();
        }

        return mInstance;
    }

    /**
     * 通知小程序安装完成
     * 1：安装成功；-1：安装失败
     * @param appId
     * @param result
     */
    final void sendDownloadFinishBroadcast(String appId, int result){
        // The result code is stored as an extra named after the package key itself, so a receiver
        // reads it by that key. For example, appId "abc" with result 1 gives the extra "abc" = 1.
        // Because it is sent through LocalBroadcastManager, only receivers in this process get it.
        Intent intent = new Intent("LMA_PACK_UPDATE");
        intent.putExtra(appId, result);
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * True while a download task for the key is running; mpUpdateByKey uses this to drop a
     * duplicate request.
     */
    public boolean isProcessedPackUpdate(String packKey){
        synchronized (lock){
            return processedUpdatePacks.contains(packKey);
        }
    }

    /**
     * Called just before each download task is started, and paired with deleteProcessedPackUpdate
     * in that task's onPostExecute.
     */
    private void addProcessedPackUpdate(String packKey){
        synchronized (lock){
            processedUpdatePacks.add(packKey);
            LogUtils.d(TAG, "小程序" + packKey + " 被加入更新列表");
        }
    }

    /**
     * Called from onPostExecute, which runs on the main thread after the background work returns.
     */
    public void deleteProcessedPackUpdate(String packKey){
        synchronized (lock){
            processedUpdatePacks.remove(packKey);
        }
    }

    /**
     * 根据小程序ID获取小程序更新信息
     * @param context
     * @param mpKey
     * @param param
     */
    @Override
    public void mpUpdateByKey(final Context context, final String mpKey, JSONObject param) {

        // An update already in progress makes the call return silently, with no broadcast for this
        // request.
        if(this.isProcessedPackUpdate(mpKey)){
            return;
        }

        // getMiniAppInfo hands the callback the response's "data" object, or null when the request
        // or that field is missing.
        getMiniAppInfo(context, mpKey, param, new LightRequestCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A null response is reported as FINISH rather than as a failure.
                if (jsonObject != null) {
                    try {
                        // Becomes true only when applyStreamPackSync takes over; that method sends
                        // its own broadcast later, so the FINISH below must then be skipped.
                        boolean hasNew = false;
                        LMAPackBean bean = new LMAPackBean();
                        bean.setMpKey(jsonObject.optString("mpKey"));
                        bean.setShowName(jsonObject.optString("showName"));
                        bean.setIcon(jsonObject.optString("icon"));
                        bean.setIntroduction(jsonObject.optString("introduction"));
                        bean.setVersion(jsonObject.optString("version"));
                        bean.setUrl(jsonObject.optString("url"));
                        // optInt yields 0 when fileSize is missing or not numeric.
                        bean.setFileSize(jsonObject.optInt("fileSize"));

                        //服务列表缓存
                        String[] serverList;
                        // A missing or non-array serverList is stored as an empty list. If reading
                        // one element throws, the loop stops and the array slots from that element
                        // onward remain null.
                        if (jsonObject.has("serverList")) {
                            JSONArray serverListJSON = jsonObject.optJSONArray("serverList");
                            if (serverListJSON != null) {
                                serverList = new String[serverListJSON.length()];
                                try {
                                    for (int i = 0; i < serverListJSON
                                            .length(); i++) {
                                        serverList[i] = serverListJSON.getString(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                serverList = new String[0];
                            }
                        } else {
                            serverList = new String[0];
                        }
                        // Reads the whole stored map, replaces the entry for this key, and writes
                        // the map back, so lists saved for other keys are kept.
                        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                        HashMap<String,List> saveMap = sharedPreferencesManager.getListMapDataFromSharePreference(
                                "lma_server_list_map");
                        saveMap.put(bean.getMpKey(), Arrays.asList(serverList));
                        sharedPreferencesManager.saveListMapDataToSharePreference(
                                "lma_server_list_map",saveMap);

                        // The install step runs only when the response describes the requested
                        // key; otherwise control falls through to the FINISH broadcast.
                        if(mpKey.equals(bean.getMpKey())){
                            LogUtils.d("HSLight", "小程序" + " LMAUpdateManager.mpPackUpdate: response version=" + bean.getVersion() + ",mpKey = " + bean.getMpKey());

                            // Example: key "abc" and version "1.2" give stream/abc/1.2. If that
                            // folder already exists, only the metadata is recorded and no download
                            // starts.
                            File fileVersionFile = new File(PackageDirectory + "/" + bean.getMpKey() + "/" + bean.getVersion());
                            if (fileVersionFile.exists()) {
                                LMAPackManager.getInstance().saveLMAPackageInfo(bean.getMpKey(), bean.toJSON());
                            } else {
                                hasNew = true;
                                // Starts an AsyncTask and returns at once; the final broadcast
                                // comes later from that task's onPostExecute.
                                applyStreamPackSync(bean);// 调用同步下载方式
                            }
                        }

                        // No download was started here, so the result is reported now.
                        if (!hasNew) {
                            sendDownloadFinishBroadcast(mpKey, MSG_RESULT_FINISH);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.getMessage());
                        sendDownloadFinishBroadcast(mpKey, MSG_RESULT_FAILED);
                    }
                } else {
                    sendDownloadFinishBroadcast(mpKey, MSG_RESULT_FINISH);
                }
            }
        });
    }

    /**
     * 解压缩已下载最新版本的离线包
     */
    @Override
    public void unzipStream() {
        // Unpacks every file left in the zip folder, one after another on the calling thread, and
        // ignores each result.
        File file = new File(PackageZipDirectory);
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            // Each call deletes its zip when done, so a second pass only sees files added since.
            for (File child : children) {
                unzipStream(child.getAbsolutePath());
            }
        }
    }

    /**
     * 解压
     */
    public boolean unzipStream(String path) {
        // Stays false when the zip does not exist, when the move fails, or when extraction throws.
        boolean isSuccess = false;
        try {
            File file = new File(path);
            // zip包存在时解压
            if (file.exists()) {
                LogUtils.d("HSLight", "小程序 开始解压缩 " + path);
                // The name is cut at the last dot, so "abc-1.0.2.zip" becomes "abc-1.0.2".
                String name = file.getName().substring(0,file.getName().lastIndexOf("."));
                // Splitting with limit 2 cuts only at the first hyphen: "abc-1.0.2" gives package
                // "abc" and version "1.0.2", while "my-app-1.0" gives "my" and "app-1.0". A name
                // with no hyphen throws on the next line, and the outer catch returns false.
                String packageName = name.split("-", 2)[0];
                String version = name.split("-", 2)[1];
                String toPath = PackageDirectory + "/" + packageName + "/" + version;
                // A per-package, per-version temporary folder next to stream, such as
                // streamtemp_abc_1.0.2, so two packages can unpack at the same time without mixing
                // files.
                String tempToPath = PackageTempDirectory + "_" + packageName + "_" + version;
                File tempFile = new File(tempToPath);
                LogUtils.d("HSLight", "小程序 清空缓存文件夹 " + tempToPath);
                // Clears leftovers from an earlier interrupted run before extracting, so old files
                // are not moved along with the new ones.
                GmuUtils.deleteFile(tempFile);
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                try {
                    LogUtils.d("HSLight", "小程序 " + file.getAbsolutePath() + "开始解压缩到缓存目录 " + tempToPath);
                    // Extracting into the temporary folder first keeps a half-written package out
                    // of the stream folder when extraction fails.
                    unzipFiles(file, tempToPath);
                    LogUtils.d("HSLight", "小程序 " + file.getAbsolutePath() + "解压缩到缓存目录 " + tempToPath + " 成功");

                    LogUtils.d("HSLight", "小程序 从缓存目录 " + tempToPath + "移动到正式目录 " + toPath);
                    // The returned value is whether the emptied temporary root could be deleted.
                    // It becomes false if any child file failed to move, so this flag decides
                    // success.
                    isSuccess = moveDirectory(tempToPath, toPath);
                    LogUtils.d("HSLight", "小程序 从缓存目录 " + tempToPath + "移动到正式目录 " + toPath + (isSuccess ? " 成功" : " 失败"));

                    // 如果移动失败，将本地目录删除
                    if (!isSuccess) {
                        LogUtils.d("HSLight", "小程序 清空正式目录 " + toPath);
                        GmuUtils.deleteFile(new File(toPath));

                        // 删除zip文件
                        file.delete();
                    }
                } catch (IOException e) {
                    LogUtils.e("HSLight", "解压缩zip文件：" + tempToPath + "失败！" + " err:" + e.getMessage());
                    LogUtils.d("HSLight", "小程序 清空正式目录 " + toPath);
                    GmuUtils.deleteFile(new File(toPath));

                    // 删除zip文件
                    file.delete();

                    isSuccess = false;
                }

                // The zip is removed only after a successful move, so a failed extraction never
                // leaves a stale zip behind for unzipStream() to retry.
                if (isSuccess) {
                    LogUtils.d("HSLight", "小程序 " + packageName  + "更新完成...");
                    // 删除zip文件
                    file.delete();
                }
            }

            // False when the zip file does not exist; no cleanup happens in that case.
            return isSuccess;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件夹
     * @param file
     */
    public void deleteFile(File file) {

        // Depth-first removal: children are deleted before their folder, because File.delete only
        // removes an empty directory.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            file.delete();
        }

        else if( file.exists() ){

            file.delete();
        }
    }

    /**
     * zip解压功能
     *
     * @param targetPath 打开压缩包后的输出路径
     * @throws IOException
     *
     */
    public static void unzipFiles(File file, String targetPath) throws IOException {

        // The trailing slash makes targetPath + entryName a child path rather than a sibling name.
        if(!targetPath.endsWith("/")){
            targetPath = targetPath + "/";
        }
        // The canonical target plus a separator is the allowed prefix. The separator stops
        // "/x/tmp" from matching "/x/tmp2/…".
        String targetCanonicalPath = new File(targetPath).getCanonicalPath() + File.separator;
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry zipEntry;
            String entryName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                entryName = zipEntry.getName();

                // Entry names are appended as-is, so they may contain subfolders or "..".
                File extFile = new File(targetPath + entryName);
                // 条目路径不得超出解压目录
                if (!(extFile.getCanonicalPath() + File.separator).startsWith(targetCanonicalPath)) {
                    throw new IOException("invalid zip entry: " + entryName);
                }
                // Creates parent folders, because a file entry may come before, or without, an
                // entry for its folder.
                if(!extFile.getParentFile().exists()){
                    extFile.getParentFile().mkdirs();
                }
                if (zipEntry.isDirectory()) {
                    //generate new folder instead of unzip folder
                    if(!extFile.exists()) {
                        extFile.mkdirs();
                    }
                } else {
                    //unzip files
                    if(!extFile.exists()) {
                        // FileOutputStream would create the file anyway, and it truncates any
                        // existing content before writing.
                        extFile.createNewFile();
                    }
                    try (FileOutputStream fout = new FileOutputStream(extFile)) {
                        byte[] buf = new byte[1024];
                        int len = 0;
                        // inZip.read returns only the bytes of the current entry and -1 at its
                        // end, so this loop copies exactly one entry.
                        while ((len = inZip.read(buf))>0) {
                            fout.write(buf, 0, len);
                        }
                        fout.flush();
                    }
                }
            }
        }
    }

    /**
     * 下载小程序压缩包
     * @param url
     * @param versionName
     * @param bizKey
     */
    @Override
    public void applyStreamPack(final String url, final String versionName,
                                final String bizKey) {

        // An empty URL returns without marking the key or sending any broadcast.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The key is cleared in onPostExecute once the download ends. Unpacking runs on a separate
        // thread, so the key can be cleared before the install finishes.
        this.addProcessedPackUpdate(bizKey);

        // The anonymous task holds a reference to this manager until it completes.
        @SuppressLint("StaticFieldLeak") AsyncTask<Object, Void, JSONObject> task = new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                // params[0] is the same url passed to execute below.
                final String url = (String) params[0];
                JSONObject result = new JSONObject();
                InputStream is = null;
                FileOutputStream out = null;
                BufferedInputStream bis = null;
                try {
                    // 删除原有zip文件
                    File oldZipFile = new File(PackageZipDirectory + "/" + bizKey + "-" + versionName + ".zip");
                    // Removes a leftover zip of the same name, because its content may be
                    // incomplete.
                    if(oldZipFile.exists()){
                        deleteFile(oldZipFile);
                    }

                    // 下载新的zip文件
                    URLWrapper urlWrapper = new URLWrapper(url);
                    is = urlWrapper.openConnection(null, 5000, null, null,
                            null, true, null, null, null).getInputStream();
                    // Creates the zip folder on first use.
                    File file = new File(PackageZipDirectory);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The <key>-<version>.zip name is the format that unzipStream parses back into
                    // a key and a version.
                    File zip = new File(file, bizKey + "-" + versionName + ".zip");
                    if (zip.exists()) {
                        deleteFile(zip);
                    }
                    LogUtils.d("HSLight", "applyStreamPack: 开始下载zip到 " + zip.getAbsolutePath());

                    // A new FileOutputStream truncates the file, so each download starts empty.
                    out = new FileOutputStream(zip);
                    bis = new BufferedInputStream(is);
                    byte[] b = new byte[1024];
                    int len = 0;
                    // Copies the body 1024 bytes at a time until end of stream.
                    while ((len = bis.read(b)) != -1) {
                        out.write(b, 0, len);
                    }
                    // 下载完成后前关闭out输出流
                    out.close();

                    // At this point the zip is complete on disk; unpacking is handed to a new
                    // thread.
                    LogUtils.d("HSLight", "applyStreamPack: zip下载成功! " + zip.getAbsolutePath());
                    // 下载成功，进行zip包解压
                    final String zipPath = PackageZipDirectory + "/" + bizKey + "-" + versionName + ".zip";

                    // 开启解压线程，自动安装
                    new Thread(new Runnable() {
                        // The unzip result is ignored on this path: neither a broadcast nor
                        // package info is produced.
                        @Override
                        public void run() {
                            unzipStream(zipPath);
                        }
                    }).start();

                } catch (IOException e) {
                    // A download error is only logged; no broadcast is sent for applyStreamPack.
                    LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                    e.printStackTrace();
                } finally {
                    // Closes whatever was opened. Closing out a second time after a successful
                    // copy does nothing for a FileOutputStream.
                    try {
                        if (out != null) {
                            out.close();
                        }

                        if (bis != null) {
                            bis.close();
                        }
                        if (is != null) {
                            is.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Always an empty object; onPostExecute does not use it.
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // Runs on the main thread after doInBackground returns, on success and on error
                // alike.
                LMAUpdateManager.this.deleteProcessedPackUpdate(bizKey);
                LogUtils.d("HSLight", "小程序 " + bizKey + "移出正在更新的列表...");
            }
        };

        task.execute(url);
    }

    /**
     * 单个小程序包的更新
     * @param jsonObject
     * @param mpKey
     * @param handler
     */
    @Override
    public void fetchMiniZip(JSONObject jsonObject, final String mpKey, final Handler handler) {
        // A null response returns without a broadcast and without a Handler message.
        if (jsonObject == null) {
            return;
        }

        final LMAPackBean bean = new LMAPackBean();
        // The key comes from the argument, not from the JSON, so the metadata and folders always
        // use the caller's key.
        bean.setMpKey(mpKey);
        bean.setShowName(jsonObject.optString("showName"));
        bean.setIcon(jsonObject.optString("icon"));
        bean.setIntroduction(jsonObject.optString("introduction"));
        bean.setVersion(jsonObject.optString("version"));
        bean.setUrl(jsonObject.optString("url"));
        bean.setFileSize(jsonObject.optInt("fileSize"));
        // Metadata is saved before, and regardless of, the download outcome.
        LMAPackManager.getInstance().saveLMAPackageInfo(bean.getMpKey(), bean.toJSON());

        final String version = bean.getVersion();
        final String url = bean.getUrl();

        // An empty URL returns silently, after the metadata has already been saved.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 如果存在下载后的最新版本文件夹，则直接发起安装通知
        File fileVersionFile = new File(PackageDirectory + "/" + mpKey + "/" + version);
        // The version is already installed, so FINISH is broadcast. The Handler gets no message in
        // this case.
        if (fileVersionFile.exists()) {
            sendDownloadFinishBroadcast(mpKey, MSG_RESULT_FINISH);
            return;
        }

        // Marks the key only once a download will really start.
        this.addProcessedPackUpdate(mpKey);

        // Same download steps as applyStreamPack, but this task reports the outcome by broadcast
        // and through the Handler.
        @SuppressLint("StaticFieldLeak") AsyncTask<Object, Void, JSONObject> task = new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                // params[0] is the bean's URL passed to execute.
                final String url = (String) params[0];
                JSONObject result = new JSONObject();
                InputStream is = null;
                FileOutputStream out = null;
                BufferedInputStream bis = null;
                try {
                    // 删除原有zip文件
                    File oldZipFile = new File(PackageZipDirectory + "/" + mpKey + "-" + version + ".zip");
                    // A stale zip of this name is removed before downloading.
                    if(oldZipFile.exists()){
                        deleteFile(oldZipFile);
                    }

                    // 下载新的zip文件
                    URLWrapper urlWrapper = new URLWrapper(url);
                    is = urlWrapper.openConnection(null, 5000, null, null,
                            null, true, null, null, null).getInputStream();
                    // Creates the zip folder on first use.
                    File file = new File(PackageZipDirectory);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Named <key>-<version>.zip so that unzipStream can parse it.
                    File zip = new File(file, mpKey + "-" + version + ".zip");

                    // 如果zip包已存在，删除重新更新
                    if (zip.exists()) {
                        // This check repeats the deletion done above.
                        deleteFile(zip);
                    }

                    LogUtils.d(TAG, "fetchMiniZip: 开始zip下载到 " + zip.getAbsolutePath());
                    // Opening the stream truncates the file.
                    out = new FileOutputStream(zip);
                    bis = new BufferedInputStream(is);

                    byte[] b = new byte[1024];
                    int len = 0;
                    // Copies the body until end of stream.
                    while ((len = bis.read(b)) != -1) {
                        out.write(b, 0, len);
                    }
                    // 下载完成后前关闭out输出流
                    out.close();

                    // The download is complete; unzip and reporting move to a worker thread.
                    LogUtils.d(TAG, "fetchMiniZip: zip下载成功! " + zip.getAbsolutePath());
                    // 下载成功，进行zip包解压
                    final String zipPath = PackageZipDirectory + "/" + mpKey + "-" + version + ".zip";

                    // 开启解压线程，自动安装
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both channels get the unzip outcome from this thread; Handler
                            // messages are delivered on the Handler's own looper thread.
                            boolean isSuccess = unzipStream(zipPath);
                            if (isSuccess){
                                sendDownloadFinishBroadcast(mpKey, MSG_RESULT_FINISH);
                            }else{
                                sendDownloadFinishBroadcast(mpKey, MSG_RESULT_FAILED);
                            }
                            sendResultWithHandler(handler, isSuccess);
                        }
                    }).start();

                } catch (IOException e) {
                    // A download failure is reported at once on both channels, and no unzip thread
                    // starts.
                    sendDownloadFinishBroadcast(mpKey, MSG_RESULT_FAILED);
                    sendResultWithHandler(handler, false);
                    e.printStackTrace();
                } catch (Exception e) {
                    // Covers runtime errors such as a malformed URL.
                    sendDownloadFinishBroadcast(mpKey, MSG_RESULT_FAILED);
                    sendResultWithHandler(handler, false);
                    e.printStackTrace();
                } finally {
                    // Releases the streams on every path.
                    try {
                        if (out != null) {
                            out.close();
                        }

                        if (bis != null) {
                            bis.close();
                        }
                        if (is != null) {
                            is.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Always an empty object; onPostExecute ignores it.
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // Clears the in-progress mark once the download ends, possibly before the unzip
                // thread finishes.
                LMAUpdateManager.this.deleteProcessedPackUpdate(mpKey);
                LogUtils.d(TAG, "小程序包" + mpKey + "移出正在更新的列表...");
            }
        };
        task.execute(url);
    }

    // 通过handler发送下载结果
    final void sendResultWithHandler(Handler handler, boolean isSuccess){
        // A null handler is ignored. Otherwise the message's what field is 111 on success and 222
        // on failure.
        if(handler != null){
            Message message = handler.obtainMessage();
            if(isSuccess){
                message.what = DOWNLOAD_MINIPACK_SUCCESS;
                handler.sendMessage(message);
            }else {
                message.what = DOWNLOAD_MINIPACK_ERROR;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 查询小程序包
     * @param mpUrl
     * @param params
     * @param callback
     */
    @Override
    public void getMiniAppPackUrl(final String mpUrl, final JSONObject params, final LightRequestCallback callback) {

        // A null URL is answered synchronously on the calling thread with err_no "-1"; if building
        // that object throws, the callback receives null.
        if (mpUrl == null) {
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("err_no", "-1");
                errorJson.put("err_info", "url is null!");
                callback.onResult(errorJson);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        // The "?" is appended up front, so the loop only has to add key=value& pairs.
        final String url = mpUrl + "?";
        final JSONObject p;
        // A null params argument becomes an empty object, which produces no query pairs.
        if (params == null) {
            p = new JSONObject();
        } else {
            p = params;
        }

        @SuppressLint("StaticFieldLeak") AsyncTask<Object, Void, JSONObject> task = new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                HttpURLConnection conn = null;
                JSONObject responseJsonObject = null;

                // With no network, doInBackground returns null, and the callback receives null.
                boolean isNetAvailable = NetworkManager.getInstance().isNetworkConnected();

                if (!isNetAvailable)
                    return null;


                // params[0] is the URL ending in "?"; params[1] is the callback and is not read
                // here.
                final String url = (String) params[0];

                try {
                    StringBuffer urlSb = new StringBuffer();
                    urlSb.append(url);
                    // params[2] is the same object p that was passed to executeOnExecutor.
                    JSONObject p = (JSONObject) params[2];
                    if (p != null) {
                        Iterator<String> itor = p.keys();
                        String key = "";
                        while (itor.hasNext()) {
                            key = itor.next();
                            String value = p.optString(key);
                            urlSb.append(key);
                            urlSb.append("=");
                            // Only values are URL-encoded, as UTF-8; keys are appended unchanged.
                            urlSb.append(URLEncoder.encode(value, "UTF-8"));
                            urlSb.append("&");
                        }
                    }
                    // 去掉末尾多余的"&"
                    int lastAmpIndex = urlSb.lastIndexOf("&");
                    // Removes the final "&". For example, "u" with {a:"x y", b:"1"} becomes
                    // "u?a=x+y&b=1", and with no params the URL stays "u?". Pair order follows
                    // JSONObject key iteration.
                    String completeUrl = lastAmpIndex >= 0 ? urlSb.substring(0, lastAmpIndex) : urlSb.toString();

                    URLWrapper urlWrapper = new URLWrapper(completeUrl);
                    conn = (HttpURLConnection) urlWrapper.openConnection(
                            "GET", 5000, null, null, null, true, null,
                            null, null);
                    conn.connect();

                    // Only 200 and 201 are read as a body; any other status produces an error
                    // object.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
                            || conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                        InputStream is = conn.getInputStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        String line = null;
                        StringBuffer bs = new StringBuffer();
                        // Lines are joined without separators before the text is parsed as JSON.
                        while ((line = reader.readLine()) != null) {
                            bs.append(line);
                        }

                        String responseString = bs.toString();

                        try {
                            // Unparsable body text leaves the result null.
                            responseJsonObject = new JSONObject(responseString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        is.close();
                    } else {
                        // The numeric status code and its message are placed in err_no and
                        // err_info.
                        responseJsonObject = new JSONObject();
                        try {
                            responseJsonObject.put("err_no", conn.getResponseCode());
                            responseJsonObject.put("err_info",
                                    conn.getResponseMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    // An IOException returns whatever was built before it; if the request fails
                    // before any response, the result is null.
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return responseJsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                // The callback runs on the main thread with the JSON object, an error object, or
                // null.
                callback.onResult(jsonObject);
            }
        };

        // Uses the thread pool, so this query can run in parallel with the other tasks here, which
        // use the serial execute.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, callback, p);
    }


    /**
     * 获取小程序的信息
     * @param mpKey
     * @param param
     */
    public void getMiniAppInfo(final Context ctx, String mpKey,
                                      final JSONObject param, final LightRequestCallback callback) {
        // Only a weak reference is kept, and it is read once, synchronously, for the Wi-Fi check
        // below.
        final WeakReference<Context> context = new WeakReference<>(ctx);
        String namespace = "ampgw";
        String urlPath = "/ampinfo/getAppAmpVersionByEnkey";

        JSONObject bodyParam = new JSONObject();
        // The same device and app fields are sent by preMPUpdateByKey.
        String bizAppId = LightRequestHelper.getInstance().getLightId();

        try {
            bodyParam.put("appId", AppConfig.getAppId());
            bodyParam.put("platform", "android");
            bodyParam.put("bizAppId", bizAppId);
            bodyParam.put("appVersion", AppConfig.getAppVersionNumber());
            bodyParam.put("breakout", BaseTool.isDeviceRoot());
            bodyParam.put("network",
                    (NetworkManager.getInstance().isWifi(context.get())) ? "wifi"
                            : "wwan");
            String userId = UserManager.getUid();
            String userName = UserManager.getNickname();
            // The caller's user fields override the logged-in user only when both userId and
            // userName are present.
            if(param != null && param.has("userId") && param.has("userName")){
                userId = param.optString("userId");
                userName = param.optString("userName");
            }
            bodyParam.put("userId", userId);
            bodyParam.put("userName", userName);
            bodyParam.put("model", BaseTool.getDeviceBrand());
            bodyParam.put("sysInfo", AppConfig.getSysVersionInfo());
            bodyParam.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            // deviceId and udid carry the same UUID.
            bodyParam.put("deviceId", LightRequestHelper.getDeviceUUID());
            bodyParam.put("udid", LightRequestHelper.getDeviceUUID());
            bodyParam.put("mpKey", mpKey);
        } catch (JSONException e) {
            // After a JSONException the body is sent with only the fields put before the failure.
            e.printStackTrace();
        }

        // The request result is delivered asynchronously to the listener below.
        LightRequestHelper.getInstance().request(namespace, urlPath,
                bodyParam, new LightRequestCallback() {

                    @Override
                    public void onResult(JSONObject param) {
                        // Passes on only the "data" member; a data value that is not an object
                        // also becomes null.
                        if (param != null) {
                            if (param.has("data")) {
                                JSONObject data = param.optJSONObject("data");
                                callback.onResult(data);
                            }else {
                                callback.onResult(null);
                            }
                        }else {
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * 移动文件到指定目录
     * @param oldPath
     * @param newPath
     * @return
     */
    public boolean moveFile(String oldPath, String newPath) {
        boolean isSuccess = false;
        File file = new File(oldPath);
        // A missing source returns false.
        if( !file.exists() ){
            return false;
        }

        // Only plain files are moved; a folder returns false.
        if( file.isFile() ){

            // newPath is treated as the destination folder and is created when missing.
            File newFile = new File(newPath);
            if(!newFile.exists()){
                newFile.mkdirs();
            }

            newFile = new File(newPath+ File.separator + file.getName());
            // The file keeps its name inside newPath. renameTo returns false on failure, for
            // example across file systems.
            isSuccess = file.renameTo(newFile);
        }else{
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 移动文件夹到指定目录
     * @param oldPath
     * @param newPath
     * @return 原文件夹是否删除成功
     */
    public boolean moveDirectory(String oldPath, String newPath) {
        File file = new File(oldPath);
        // A source that is missing or is not a folder returns false.
        if( !file.exists() || !file.isDirectory()){
            return false;
        }

        File newFile = new File(newPath);
        // The destination folder is created, so moving into a new version folder needs no setup.
        if(!newFile.exists()){
            newFile.mkdirs();
        }
        File[] files = file.listFiles();
        // Files are renamed one at a time, and subfolders recurse into a same-named folder under
        // the destination, which merges into any existing content.
        for ( File childFile :files) {
            if(childFile.isFile()){

                // Each file's result is ignored here; a file that did not move remains in the
                // source and makes the final delete fail.
                moveFile(childFile.getAbsolutePath(),newFile.getAbsolutePath());
            }
            else if(childFile.isDirectory()){

                moveDirectory(childFile.getAbsolutePath(),newFile.getAbsolutePath()+ File.separator + childFile.getName());
            }
        }

        // File.delete only removes an empty folder, so true means every child was moved.
        // unzipStream uses this as its success flag.
        return file.delete();
    }

    /**
     * 同步下载客户端没有的小程序
     * @param bean
     */
    public void applyStreamPackSync(final LMAPackBean bean) {

        // A null bean or missing URL, version or key is reported as FINISH, not as a failure,
        // under the key or "".
        if (bean == null || TextUtils.isEmpty(bean.getUrl()) || TextUtils.isEmpty(bean.getVersion())
                || TextUtils.isEmpty(bean.getMpKey())) {

            sendDownloadFinishBroadcast(bean!=null?bean.getMpKey():"", MSG_RESULT_FINISH);

            return;

        } else {
            // 删除旧的缓存目录
            String earliestVersionPath = GmuUtils.getSandBoxPathNoSlash() + "/streamTemp" + bean.getMpKey();
            // File.delete removes only a file or an empty folder, so a non-empty folder at this
            // path stays.
            File oldTempFile = new File(earliestVersionPath);
            if(oldTempFile.exists()){
                oldTempFile.delete();
            }

            // The mark is cleared in onPostExecute after the download and unzip both finish on the
            // background thread.
            this.addProcessedPackUpdate(bean.getMpKey());
            LogUtils.d("HSLight","同步小程序 "+ bean.getMpKey()+ " 开始后台下载...");
        }

        @SuppressLint("StaticFieldLeak") AsyncTask<Object, Void, Boolean> task = new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                final String url = (String) params[0];
                InputStream is = null;
                FileOutputStream out = null;
                BufferedInputStream bis = null;
                // Holds the unzip result, which becomes the task's result.
                Boolean isUnzipSuccess = false;
                try {
                    // Removes a zip of the same name before downloading.
                    File currentZip = new File(PackageZipDirectory + "/" + bean.getMpKey() + "-" + bean.getVersion() + ".zip");
                    if (currentZip.exists()) {
                        currentZip.delete();
                    }

                    URLWrapper urlWrapper = new URLWrapper(url);
                    is = urlWrapper.openConnection(null, 5000, null, null,
                            null, true, null, null, null).getInputStream();
                    // Creates the zip folder on first use.
                    File file = new File(PackageZipDirectory);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The name must follow <key>-<version>.zip for unzipStream.
                    File zip = new File(file, bean.getMpKey() + "-" + bean.getVersion() + ".zip");
                    out = new FileOutputStream(zip);
                    bis = new BufferedInputStream(is);
                    byte[] b = new byte[1024];
                    int len = 0;
                    // Copies until end of stream.
                    while ((len = bis.read(b)) != -1) {
                        out.write(b, 0, len);
                    }

                } catch (IOException e) {
                    // Errors are only logged; control still reaches the unzip below, which returns
                    // false if no zip file exists.
                    LogUtils.e("HSLight","同步小程序" + bean.getMpKey() + "下载异常，exception:" + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    LogUtils.e("HSLight","同步小程序" + bean.getMpKey() + "下载异常，exception:" + e.toString());
                    e.printStackTrace();
                } finally {
                    // The output is closed in finally, before unzipping, so the zip on disk is
                    // complete when it is read.
                    try {
                        if (out != null) {
                            out.close();
                        }

                        if (bis != null) {
                            bis.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // This is logged on both success and error paths.
                    LogUtils.d("HSLight", "同步小程序 " + bean.getMpKey() + "下载完成...");
                }

                // 进行zip包解压
                isUnzipSuccess = unzipStream(PackageZipDirectory + "/" + bean.getMpKey() + "-" + bean.getVersion() + ".zip");

                // Unzipping runs inside doInBackground, so onPostExecute sees the final install
                // result.
                return isUnzipSuccess;
            }

            @Override
            protected void onPostExecute(Boolean unzipped) {
                super.onPostExecute(unzipped);
                // Metadata is saved only after a successful install, then FINISH is broadcast;
                // otherwise FAILED is broadcast.
                if(unzipped){
                    LMAPackManager.getInstance().saveLMAPackageInfo(bean.getMpKey(), bean.toJSON());
                    sendDownloadFinishBroadcast(bean.getMpKey(), MSG_RESULT_FINISH);
                }else{
                    sendDownloadFinishBroadcast(bean.getMpKey(), MSG_RESULT_FAILED);
                }
                // Clears the in-progress mark after the broadcast, on both outcomes.
                LMAUpdateManager.this.deleteProcessedPackUpdate(bean.getMpKey());
                LogUtils.d(TAG, "小程序 " + bean.getMpKey() + "移出正在更新的列表...");
            }
        };

        task.execute(bean.getUrl());
    }

    /**
     * 通知SDK预加载的小程序
     * @param context
     * @param mpKey  小程序id
     * @param jsonData
     */
    @Override
    public void preMPUpdateByKey(final Context context, String mpKey, JSONObject jsonData) {
        // The key used locally for folders, metadata and broadcasts: a version-type prefix plus
        // mpKey.
        String fmpKey = "";
        JSONObject bodyParam = new JSONObject();
        String bizAppId = LightRequestHelper.getInstance().getLightId();
        String envVersion = "";
        // Without jsonData, envVersion is "", so the key stays unprefixed.
        if(jsonData != null) {
            envVersion = jsonData.optString("envVersion");
        }
        // Example: envVersion "trial" and mpKey "abc" give "trial_abc". The same pattern applies
        // to "review" and "release", and any other value leaves the key unchanged.
        if(envVersion.equals("trial")){
            fmpKey = "trial_" + mpKey;
        }
        else if(envVersion.equals("review")){
            fmpKey = "review_" + mpKey;
        }
        else if(envVersion.equals("release")){
            fmpKey = "release_" + mpKey;
        }else {
            fmpKey = mpKey;
        }
        // An empty versionNum is still sent in the body.
        String versionNum = "";
        if(jsonData != null) {
            versionNum = jsonData.optString("versionNum");
        }
        try {
            // The body matches getMiniAppInfo's, plus versionType and versionNum.
            bodyParam.put("appId", AppConfig.getAppId());
            bodyParam.put("platform", "android");
            bodyParam.put("bizAppId", bizAppId);
            bodyParam.put("appVersion", AppConfig.getAppVersionNumber());
            bodyParam.put("breakout", BaseTool.isDeviceRoot());
            bodyParam.put("network",
                    (NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) ? "wifi"
                            : "wwan");
            String userId = UserManager.getUid();
            String userName = UserManager.getNickname();
            // The user override again needs both userId and userName.
            if (jsonData != null && jsonData.has("userId") && jsonData.has("userName")){
                userId = jsonData.optString("userId");
                userName = jsonData.optString("userName");
            }
            bodyParam.put("userId", userId);
            bodyParam.put("userName", userName);
            bodyParam.put("model", BaseTool.getDeviceBrand());
            bodyParam.put("sysInfo", AppConfig.getSysVersionInfo());
            bodyParam.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            bodyParam.put("deviceId", LightRequestHelper.getDeviceUUID());
            bodyParam.put("udid", LightRequestHelper.getDeviceUUID());
            // The gateway receives the plain mpKey; the prefixed form is used only on the device.
            bodyParam.put("mpKey", mpKey);
            bodyParam.put("versionType", envVersion);
            bodyParam.put("versionNum", versionNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A final copy so the callback can capture it.
        final String fMpKey = fmpKey;
        String namespace = "ampgw";
        String urlPath = "/miniprogram/getVersionDetailByEnKey";
        // The response is handled asynchronously in the callback below.
        LightRequestHelper.getInstance().request(namespace, urlPath, bodyParam, new LightRequestCallback() {
            @Override
            public void onResult(JSONObject param) {
                try {
                    // Logs the raw response, or "null".
                    LogUtils.d("HSLight", "LMAUpdateManager.preMPUpdateByKey: response param=" + ((param != null) ? param.toString() : "null"));

                    // A response without "data" is broadcast as FAILED.
                    if (param != null && param.has("data")) {
                        JSONObject jo = param.optJSONObject("data");
                        // A data value that is not an object is broadcast as the no-info code.
                        if (jo == null) {
                            sendDownloadFinishBroadcast(fMpKey, MSG_RESULT_ERROR_NO_PRE_INFO);
                            return;
                        }
                        String key = jo.optString("mpKey");
                        String version = jo.optString("version");
                        int authStatus = jo.optInt("authStatus");
                        // An empty key or version, a key other than the requested one, or
                        // authStatus 2 stops the install with the no-info code.
                        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(version)
                                ||!key.equals(mpKey) || authStatus == 2) {
                            sendDownloadFinishBroadcast(fMpKey, MSG_RESULT_ERROR_NO_PRE_INFO);
                            return;
                        }

                        LMAPackBean bean = new LMAPackBean();
                        // The bean uses the prefixed key, so stream/trial_abc/<version> and
                        // stream/abc/<version> are separate folders.
                        bean.setMpKey(fMpKey);
                        bean.setShowName(jo.optString("showName"));
                        bean.setIcon(jo.optString("icon"));
                        bean.setIntroduction(jo.optString("introduction"));
                        bean.setVersion(jo.optString("version"));
                        bean.setUrl(jo.optString("url"));
                        bean.setFileSize(jo.optInt("fileSize"));
                        //服务列表缓存
                        String[] serverList;
                        // Same server-list caching as mpUpdateByKey.
                        if (jo.has("serverList")) {
                            JSONArray serverListJSON = jo.optJSONArray("serverList");
                            if (serverListJSON != null) {
                                serverList = new String[serverListJSON.length()];
                                try {
                                    for (int i = 0; i < serverListJSON
                                            .length(); i++) {
                                        serverList[i] = serverListJSON.getString(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                serverList = new String[0];
                            }
                        } else {
                            serverList = new String[0];
                        }
                        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                        HashMap<String,List> saveMap = sharedPreferencesManager.getListMapDataFromSharePreference(
                                "lma_server_list_map");
                        // The list is saved under the response's unprefixed key, not the prefixed
                        // one.
                        saveMap.put(jo.optString("mpKey"), Arrays.asList(serverList));
                        sharedPreferencesManager.saveListMapDataToSharePreference(
                                "lma_server_list_map",saveMap);

                        LogUtils.d("HSLight", "小程序" + " LMAUpdateManager.preMPUpdateByKey: response version=" + bean.getVersion() + ",fmpKey = " + bean.getMpKey());
                        File fileVersionFile = new File(PackageDirectory + "/" + bean.getMpKey() + "/" + bean.getVersion());
                        // An existing install of this version is deleted, so this path always
                        // downloads the package again.
                        if (fileVersionFile.exists()) {
                            //删除本地存储的小程序
                            deleteFile(fileVersionFile);
                        }
                        // Reports later through its own broadcast, under the prefixed key.
                        applyStreamPackSync(bean);// 调用同步下载方式
                    } else {
                        sendDownloadFinishBroadcast(fMpKey, MSG_RESULT_FAILED);
                    }
                } catch (Exception e) {
                    // An exception inside the callback is broadcast as FAILED under the prefixed
                    // key.
                    e.printStackTrace();
                    sendDownloadFinishBroadcast(fMpKey, MSG_RESULT_FAILED);
                }
            }
        });
    }
}
