/*
 * Stand-in for the video-meeting engine's HTTP file manager (native, can't be had here): it hands
 * its listeners on to HttpFileMgrCallback, through which the engine's transfer events go out.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.HTTP_TRANSFER_STATE;

public class QualerexHttpFileMgr {
    private static final QualerexHttpFileMgr mInstance = new QualerexHttpFileMgr();

    public interface QualerexHttpFileMgrCallback {
        void fileStateChanged(String fileName, HTTP_TRANSFER_STATE state);

        void fileProgress(String fileName, int finishedSize, int totalSize);

        void fileFinished(String fileName, int rslt);
    }

    public static QualerexHttpFileMgr getInstance() {
        return mInstance;
    }

    public void registerCallback(QualerexHttpFileMgrCallback callback) {
        HttpFileMgrCallback.getInstance().registerCallback(callback);
    }

    public void unregisterCallback(QualerexHttpFileMgrCallback callback) {
        HttpFileMgrCallback.getInstance().unregisterCallback(callback);
    }
}
