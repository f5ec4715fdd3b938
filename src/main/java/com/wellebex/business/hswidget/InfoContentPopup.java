package com.wellebex.business.hswidget;

/**
 * The information content popup's text size, negative until one is set.
 */
public class InfoContentPopup {
    private static int textSize = -1;

    public static int d() {
        return textSize;
    }

    public static void e(int size) {
        textSize = size;
    }
}
