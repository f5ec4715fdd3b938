/*
 * Holds a newer version's details, filled field by field through setters.
 * ILiveUpdateCallback.customLiveUpdateDialog receives an instance of it.
 */
package com.wellebex.update;

/**
 * 新版本信息：升级模式、下载地址、版本号、版本说明、提醒间隔天数
 */
public class UpdateInfo {
    /**
     * Stored exactly as given: neither the mode nor notifyDay is range-checked here.
     */
    private int upgradeMode;
    private String url;
    private String downloadNewUrl;
    private String version;
    private String versionDesc;
    private int notifyDay;

    public void setUpgradeMode(int upgradeMode) {
        this.upgradeMode = upgradeMode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadNewUrl(String downloadNewUrl) {
        this.downloadNewUrl = downloadNewUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public void setNotifyDay(int notifyDay) {
        this.notifyDay = notifyDay;
    }
}
