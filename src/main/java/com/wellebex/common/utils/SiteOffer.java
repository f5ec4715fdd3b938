package com.wellebex.common.utils;

import android.content.Context;

import com.wellebex.common.config.HsConfiguration;

/**
 * The sites (servers) the user chose and their measured speeds, kept in site_offer.
 */
public class SiteOffer {
    private static final SiteOffer INSTANCE = new SiteOffer();

    public static SiteOffer getInstance() {
        return INSTANCE;
    }

    /** Forgets the choices. */
    public void clear() {
        HsConfiguration.getInstance().getContext().getSharedPreferences("site_offer", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
