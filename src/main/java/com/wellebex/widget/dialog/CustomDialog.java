/*
 * Static factory for the app's dialogs; the private constructor keeps the class from being
 * instantiated.
 */
package com.wellebex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's dialogs.
 */
public final class CustomDialog {
    private CustomDialog() {
    }

    /** A loading dialog: a spinner and the message. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout content = new LinearLayout(context);
        // Padding is in raw pixels, so its size on screen varies with density.
        content.setPadding(40, 40, 40, 40);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        content.addView(text);
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Back and outside touches cannot close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
