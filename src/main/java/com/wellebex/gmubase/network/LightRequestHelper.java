/*
 * Sends JSON requests to the light-app gateway, whose base address comes from the
 * light_gateway_url configuration, and supplies the ids the gateway needs: the app's light_id and
 * a per-install device UUID kept in preferences. request runs post on the shared AsyncTask thread
 * pool and hands the parsed answer back on the main looper; any network or JSON failure gives
 * null.
 */
package com.wellebex.gmubase.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.UUID;

/**
 * 轻应用网关的客户端：把 JSON 请求体发到网关的 <命名空间><路径>，网关地址取自配置文件 light_gateway_url
 */
public class LightRequestHelper {
    private static final String TAG = "LightRequestHelper";
    /** 应用版本检查应答的消息号 */
    public static final int CHECK_LIVEUPDATE = 1001;
    private static LightRequestHelper instance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized LightRequestHelper getInstance() {
        if (instance == null) {
            instance = new LightRequestHelper();
        }
        return instance;
    }

    /** 应用在网关中的标识（配置文件 light_id） */
    public String getLightId() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("light_id");
    }

    /** 设备标识：第一次取时生成并保存 */
    public static String getDeviceUUID() {
        // Missing and empty values both trigger a new random UUID, which is saved so later calls
        // return the same one.
        String uuid = SharedPreferencesManager.getStringPreferenceSaveValue("light_device_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesManager.setPreferenceValue("light_device_uuid", uuid);
        }
        return uuid;
    }

    /** 部署网关（deploygw）中应用版本检查的路径 */
    public static String getFunctionVersion() {
        return "/version/getFunctionVersion";
    }

    /**
     * Posts body to the gateway in the background and hands the parsed answer to callback on the
     * main thread.
     */
    public void request(final String namespace, final String path, final JSONObject body,
                        final LightRequestCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Network I/O runs here, off the main thread, where Android forbids it.
                final JSONObject result = post(namespace + path, body);
                // The callback always runs on the main thread, so it may touch views; result is
                // final so the inner Runnable can capture it.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    private JSONObject post(String path, JSONObject body) {
        // The gateway base, a slash and namespace+path are joined; e.g. namespace "deploygw" with
        // getFunctionVersion() gives base + "/deploygw/version/getFunctionVersion".
        String url = HsConfiguration.getInstance().getParamConfig().getConfig("light_gateway_url") + "/" + path;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URLWrapper(url).openConnection("POST", 5000, null,
                    "application/json", body.toString().getBytes("UTF-8"), true, null, null, null);
            // Codes 400 and up are read from the error stream, so a gateway error body is still
            // parsed as JSON; a null stream leaves the text empty, which fails to parse and
            // returns null.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while (in != null && (len = in.read(buffer)) != -1) {
                answer.write(buffer, 0, len);
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            LogUtils.e(TAG, "request " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
