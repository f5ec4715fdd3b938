package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.ProgressDialog;

import com.wellebex.gmubase.manager.HybridCore;

class OfflineUpdateManager$11 implements Runnable {
	String msg;
	OfflineUpdateManager offlineUpdateManager;
	OfflineUpdateManager$11(OfflineUpdateManager offlineUpdateManager, String msg) {
        this.offlineUpdateManager = offlineUpdateManager;
        this.msg = msg;
    }

    public void run() {
        try {
            Activity activity = HybridCore.getInstance().getCurrentActivity();
            if (offlineUpdateManager.progressDialog == null) {
            	offlineUpdateManager.progressDialog = new ProgressDialog(activity);
            	offlineUpdateManager.progressDialog.setProgressStyle(
                        ProgressDialog.STYLE_SPINNER);
            }
            offlineUpdateManager.progressDialog.setMessage(msg);
            offlineUpdateManager.progressDialog.setCancelable(false);
            offlineUpdateManager.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
