package com.wellebex.servicegmu;

class OfflineUpdateManager$6$1 implements Runnable {
    final OfflineUpdateManager$6 this$1;

    OfflineUpdateManager$6$1(OfflineUpdateManager$6 callback) {
        this.this$1 = callback;
    }

    public void run() {
        this.this$1.this$0.unzipStream(this.this$1.val$temZipPath);
    }
}
