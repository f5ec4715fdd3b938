package com.wellebex.common.utils;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;

/**
 * The quote colours: rise, fall and unchanged, and the selected row.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour resource of a price against the one it is compared with. */
    public static int getColorRes(float price, float compared) {
        return price > compared ? R.color.common_rise : price < compared ? R.color.common_fall : R.color.common_flat;
    }

    public static int getColor(int colorRes) {
        return HsConfiguration.getInstance().getContext().getResources().getColor(colorRes);
    }

    public static int getColor(double price, double compared) {
        return getColor(getColorRes((float) price, (float) compared));
    }

    public static int getRiseFallColor(float price, float preClose) {
        return getColor(getColorRes(price, preClose));
    }

    public static int getSelectedRowColor() {
        return getColor(R.color.common_selected_row);
    }
}
