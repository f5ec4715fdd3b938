/*
 * Describes one config pack read from a JSON entry. Missing strings become empty and missing
 * numbers become 0. OfflineUpdateManager names zips and folders from pkgType and version, reads
 * update_strategy for the download progress dialog, and reads strategy for the install prompt.
 */
package com.wellebex.servicegmu;

import org.json.JSONObject;

/**
 * 配置包信息：类型、版本、下载地址，下载策略（3：显示下载进度）与安装策略（见 applyUpdateStrategy）
 */
public class ConfigPackBean {
    private final String pkgType;
    private final String version;
    private final String url;
    private final int updateStrategy;
    private final int strategy;

    /** From an entry of type 2 in the gateway's offline-pack list. */
    public ConfigPackBean(JSONObject json) {
        // The opt methods never throw, so a partial entry still builds a bean.
        pkgType = json.optString("pkgType");
        version = json.optString("version");
        url = json.optString("url");
        updateStrategy = json.optInt("update_strategy");
        strategy = json.optInt("strategy");
    }

    public String getPkgType() {
        return pkgType;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public int getUpdateStrategy() {
        return updateStrategy;
    }

    public int getStrategy() {
        return strategy;
    }
}
