package com.wellebex.servicegmu;

import android.content.DialogInterface;

import com.wellebex.gmubase.manager.GmuManager;

class OfflineUpdateManager$13$1 implements DialogInterface.OnClickListener {
	OfflineUpdateManager$13$1 (OfflineUpdateManager$13 outer) {
    }
    public void onClick(DialogInterface dialog, int which) {
        if (GmuManager.getInstance() != null) {
            GmuManager.getInstance().restartOfflineGMU();
        }
        dialog.dismiss();
    }
}
