/*
 * Holds the metadata of one offline H5 package as a Serializable bean and can write most of it to
 * JSON. toJSON outputs nine of the twelve fields; the JS API permission list, the package type and
 * the source URL are kept only through their accessors.
 */
package com.wellebex.servicegmu;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePackBean implements Serializable {
    private String h5AppId;
    private String version;
    private String type;
    private String url;
    private String network;
    private String failbackUrl;
    /**
     * Exposed through isSync and setSync, and written to JSON under "isSync".
     */
    private boolean isSync;
    private String virtualDomain;
    /**
     * The setter stores the given list itself, so later changes by the caller show up here.
     */
    private List<String> jsApiPermission;
    private String h5pkg_Type;
    private String source_Url;
    private String recentVer;

    public String getH5AppId() {
        return h5AppId;
    }

    public void setH5AppId(String h5AppId) {
        this.h5AppId = h5AppId;
    }

    public String getVirtualDomain() {
        return virtualDomain;
    }

    public void setVirtualDomain(String virtualDomain) {
        this.virtualDomain = virtualDomain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFailbackUrl() {
        return failbackUrl;
    }

    public void setFailbackUrl(String failbackUrl) {
        this.failbackUrl = failbackUrl;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public String getRecentVer() {
        return recentVer;
    }

    public void setRecentVer(String recentVer) {
        this.recentVer = recentVer;
    }

    /**
     * Null string fields produce no key, because org.json's put with a null value removes the
     * mapping rather than storing JSON null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("h5AppId", h5AppId);
            json.put("url", url);
            json.put("version", version);
            json.put("network", network);
            json.put("type", type);
            json.put("failbackUrl", failbackUrl);
            json.put("isSync", isSync);
            json.put("virtualDomain", virtualDomain);
            json.put("recentVer", recentVer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getH5pkg_Type() {
        return h5pkg_Type;
    }

    public void setH5pkg_Type(String h5pkg_Type) {
        this.h5pkg_Type = h5pkg_Type;
    }

    public List<String> getJsApiPermission() {
        return jsApiPermission;
    }

    public void setJsApiPermission(List<String> jsApiPermission) {
        this.jsApiPermission = jsApiPermission;
    }

    public String getSource_Url() {
        return source_Url;
    }

    public void setSource_Url(String source_Url) {
        this.source_Url = source_Url;
    }
}
