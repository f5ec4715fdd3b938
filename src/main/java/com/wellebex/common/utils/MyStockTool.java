package com.wellebex.common.utils;

import com.wellebex.common.config.HsConfiguration;

/**
 * The user's own stocks (自选股), kept in the runtime config.
 */
public final class MyStockTool {
    private MyStockTool() {
    }

    /** Empties the user's stocks. */
    public static void clearMyStocks() {
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("my_stocks", "");
    }
}
