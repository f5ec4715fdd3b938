package com.wellebex.servicegmu;

class OfflineUpdateManager$12 implements Runnable {
	OfflineUpdateManager offlineUpdateManager;
	OfflineUpdateManager$12 (OfflineUpdateManager offlineUpdateManager) {
        this.offlineUpdateManager = offlineUpdateManager;
    }

    public void run() {
        if (offlineUpdateManager.progressDialog != null 
        		&& offlineUpdateManager.progressDialog.isShowing()) {
        	offlineUpdateManager.progressDialog.dismiss();
        }
    }
}
