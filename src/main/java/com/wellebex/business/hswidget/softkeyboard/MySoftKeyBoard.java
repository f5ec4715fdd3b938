package com.wellebex.business.hswidget.softkeyboard;

import android.widget.PopupWindow;

/**
 * The app's own number keyboard, shown in a popup window.
 */
public class MySoftKeyBoard {
    private final PopupWindow window;

    public MySoftKeyBoard(PopupWindow window) {
        this.window = window;
    }

    /** Whether the keyboard shows. */
    public boolean isShowing() {
        return window.isShowing();
    }

    /** Closes the keyboard. */
    public void dismiss() {
        window.dismiss();
    }
}
