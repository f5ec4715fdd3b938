package com.wellebex.business.hswidget;

/**
 * The information content popup's text size, negative until one is set.
 */
public class InfoContentPopup {
    private static int textSize = -1;

    public static int getTextSize() {
        return textSize;
    }

    public static void setTextSize(int size) {
        textSize = size;
    }
}
