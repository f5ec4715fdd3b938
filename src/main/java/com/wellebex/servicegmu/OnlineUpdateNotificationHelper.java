/*
 * Shows the two app-update dialogs on a given activity; neither can be dismissed with the back
 * key, so only a button closes it. confirmDialog offers updating now or later. Its later button
 * first stores under live_notify_time the moment notifyDay days from now, then hands the click to
 * the caller's cancel listener. alertDialog has one button, which goes straight to the caller's
 * listener.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.wellebex.gmubase.utils.SharedPreferencesManager;

/**
 * 应用更新提示框
 */
public class OnlineUpdateNotificationHelper {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000; the L keeps the product a long.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * A new version: update or not now. Choosing not to update keeps the same version from being
     * offered again for notifyDay days (live_notify_time).
     */
    public static void confirmDialog(Activity activity, final int notifyDay, String title, String message,
                                     String okText, DialogInterface.OnClickListener okListener, String cancelText,
                                     final DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The int notifyDay times the long constant is computed as a long; for
                        // example, 3 days gives now + 259,200,000 ms.
                        SharedPreferencesManager.setPreferenceValue("live_notify_time",
                                System.currentTimeMillis() + notifyDay * DAY_MILLIS);
                        // The time is stored before this call, so it is saved even if the caller's
                        // listener throws.
                        cancelListener.onClick(dialog, which);
                    }
                }).show();
    }

    /** A forced update: one button, no way to dismiss. */
    public static void alertDialog(Activity activity, String message, DialogInterface.OnClickListener listener,
                                   String title, String buttonText) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(buttonText, listener).show();
    }
}
