package com.wellebex.servicegmu;

import android.content.DialogInterface;

class OfflineUpdateManager$13$2 implements DialogInterface.OnClickListener {
	OfflineUpdateManager$13$2 (OfflineUpdateManager$13 outer) {
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
