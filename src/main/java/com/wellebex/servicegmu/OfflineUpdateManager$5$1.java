package com.wellebex.servicegmu;

/** 离线包 zip 下载完成后解压安装 */
class OfflineUpdateManager$5$1 implements Runnable {
    final OfflineUpdateManager$5 this$1;
    final String val$filePath;

    OfflineUpdateManager$5$1(OfflineUpdateManager$5 task, String filePath) {
        this.this$1 = task;
        this.val$filePath = filePath;
    }

    public void run() {
        this.this$1.this$0.unzipStream(this.val$filePath);
    }
}
