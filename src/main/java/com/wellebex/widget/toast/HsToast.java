/*
 * Wraps a platform Toast made once in makeText. show displays that same toast, so its text and
 * duration are fixed at creation.
 */
package com.wellebex.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast.
 */
public class HsToast {
    private final Toast toast;

    private HsToast(Toast toast) {
        this.toast = toast;
    }

    public static HsToast makeText(Context context, String text, int duration) {
        return new HsToast(Toast.makeText(context, text, duration));
    }

    /** Shows the toast. */
    public void show() {
        toast.show();
    }
}
