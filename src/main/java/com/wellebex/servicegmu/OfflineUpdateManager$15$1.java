package com.wellebex.servicegmu;

class OfflineUpdateManager$15$1 implements Runnable {
    OfflineUpdateManager$15$1(OfflineUpdateManager$15 outer, String finalPath) {
        this.outer = outer;
        this.filePath = finalPath;
    }
    public void run() {
        boolean result = false;
        if (outer.offlineUpdateManager.unzipStream(filePath)) {
            result = true;
        }
        outer.offlineUpdateManager.sendResultWithHandler(outer.h5AppId, outer.mHandler, outer.type, outer.inputParams, result
        );
    }
    OfflineUpdateManager$15 outer;
    String filePath;
}
