package com.wellebex.servicegmu;

class OfflineUpdateManager$14 implements Runnable {
	OfflineUpdateManager offlineUpdateManager;
	OfflineUpdateManager$14 (OfflineUpdateManager offlineUpdateManager) {
        this.offlineUpdateManager = offlineUpdateManager;
    }
    public void run() {
        if (offlineUpdateManager.alertDialog != null 
        		&& offlineUpdateManager.alertDialog.isShowing()) {
        	offlineUpdateManager.alertDialog.dismiss();
        }
    }
}
