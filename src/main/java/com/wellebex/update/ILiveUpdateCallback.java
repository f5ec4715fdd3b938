package com.wellebex.update;

/**
 * 应用更新检查的回调
 */
public interface ILiveUpdateCallback {
    /** Gets a newer version first; true when the callee shows its own dialog. */
    boolean customLiveUpdateDialog(UpdateInfo info);

    /** LiveUpdateManager.OK, UPDATE_FAILED or DONT_UPDATE. */
    void onLiveUpdateResult(int result);
}
