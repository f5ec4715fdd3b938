/*
 * A mutable holder for a mini-program package's key, version, display name, icon, introduction,
 * download URL and file size, all filled through setters. Only key, version and URL have getters.
 * toJSON writes the five descriptive fields and leaves out the URL and the size.
 */
package com.wellebex.servicegmu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小程序包信息
 */
public class LMAPackBean {
    private String mpKey;
    private String version;
    private String showName;
    private String icon;
    private String introduction;
    private String url;
    private int fileSize;

    public String getMpKey() {
        return mpKey;
    }

    public void setMpKey(String mpKey) {
        this.mpKey = mpKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /** The record LMAPackManager keeps: mpKey, version, showName, icon, introduction. */
    public JSONObject toJSON() {
        // With a null field, put removes that key instead of storing null, so such a record simply
        // lacks it.
        JSONObject json = new JSONObject();
        try {
            json.put("mpKey", mpKey);
            json.put("version", version);
            json.put("showName", showName);
            json.put("icon", icon);
            json.put("introduction", introduction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
