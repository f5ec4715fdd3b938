package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;

import com.wellebex.gmubase.manager.HybridCore;

class OfflineUpdateManager$13 implements Runnable {
	String msg;
	boolean cancelable;
	OfflineUpdateManager offlineUpdateManager;
	OfflineUpdateManager$13 (OfflineUpdateManager offlineUpdateManager, String msg, boolean cancelable) {
        this.offlineUpdateManager = offlineUpdateManager;
        this.msg = msg;
        this.cancelable = cancelable;
    }

    public void run() {
        try {
            Activity activity = HybridCore.getInstance().getCurrentActivity();
            if (offlineUpdateManager.alertDialog == null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                        .setMessage(msg).setCancelable(cancelable)
                        .setPositiveButton("立即安装", new OfflineUpdateManager$13$1(this));

                if (cancelable) {
                    dialog.setNegativeButton("取消", new OfflineUpdateManager$13$2(this));
                }

                offlineUpdateManager.alertDialog = dialog.create();
            }

            offlineUpdateManager.alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
