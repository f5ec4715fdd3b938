package com.wellebex.update;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.OfflineUpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 离线包表：虚拟域名 -> 离线包信息（OfflinePackBean 的 JSON），本地保存在 offline_widgets_map
 */
public class H5OfflinePackManager {
    private static H5OfflinePackManager instance;
    private Map<String, String> mWidgetMap;

    public static synchronized H5OfflinePackManager getInstance() {
        if (instance == null) {
            instance = new H5OfflinePackManager();
        }
        return instance;
    }

    /** Keeps the current widget map. */
    public void setWidgetMap(Map<String, String> widgetMap) {
        mWidgetMap = widgetMap;
    }

    /** The current widget map; at first the one saved (serialized, Base64) under offline_widgets_map. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getWidgetMap() throws IOException, ClassNotFoundException {
        if (mWidgetMap == null) {
            String saved = SharedPreferencesManager.getStringPreferenceSaveValue("offline_widgets_map");
            mWidgetMap = TextUtils.isEmpty(saved) ? new HashMap<String, String>()
                    : (Map<String, String>) new ObjectInputStream(new ByteArrayInputStream(
                    Base64.decode(saved, Base64.DEFAULT))).readObject();
        }
        return mWidgetMap;
    }

    /** The pack key (virtual domain) of a start page: its host, "" when it has none. */
    public String getPackKeyByStartPage(String startPage) {
        String host = TextUtils.isEmpty(startPage) ? null : Uri.parse(startPage).getHost();
        return host == null ? "" : host;
    }

    /** A start page in its installed pack (h5stream/<h5AppId>/<version>, same path and query), else the start page. */
    public String getLocalUrl(String startPage) {
        String key = getPackKeyByStartPage(startPage);
        try {
            String pack = getWidgetMap().get(key);
            if (pack != null) {
                JSONObject bean = new JSONObject(pack);
                File folder = new File(OfflineUpdateManager.StreamDirectory + "/" + bean.optString("h5AppId") + "/"
                        + bean.optString("version"));
                if (folder.isDirectory()) {
                    return "file://" + folder.getPath() + startPage.substring(startPage.indexOf(key) + key.length());
                }
            }
        } catch (IOException | ClassNotFoundException | JSONException e) {
            // no installed pack: the start page itself
        }
        return startPage;
    }

    /** Whether the pack of this key is to be synced before its page loads (its isSync). */
    public static boolean isNeedSync(String packKey) {
        try {
            String pack = getInstance().getWidgetMap().get(packKey);
            return pack != null && new JSONObject(pack).optBoolean("isSync");
        } catch (IOException | ClassNotFoundException | JSONException e) {
            return false;
        }
    }
}
