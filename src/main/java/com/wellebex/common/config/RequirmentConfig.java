package com.wellebex.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The product's requirements from the settings file: its code (product_code: stock or future)
 * and its desktop items (desktop_items: page id:title, separated by commas).
 */
public class RequirmentConfig {
    private final ParamConfig paramConfig;

    RequirmentConfig(ParamConfig paramConfig) {
        this.paramConfig = paramConfig;
    }

    /** The product code; empty when not set. */
    public String getProductCode() {
        String code = paramConfig.getConfig("product_code");
        return code == null ? "" : code;
    }

    /** The desktop items by page id. */
    public Map<String, DeskTopItem> getDeskTopItems() {
        Map<String, DeskTopItem> items = new HashMap<String, DeskTopItem>();
        String list = paramConfig.getConfig("desktop_items");
        if (list != null) {
            for (String entry : list.split(",")) {
                int i = entry.indexOf(':');
                if (i > 0) {
                    items.put(entry.substring(0, i).trim(), new DeskTopItem(entry.substring(i + 1).trim()));
                }
            }
        }
        return items;
    }

    public static class DeskTopItem {
        private final String title;

        DeskTopItem(String title) {
            this.title = title;
        }

        /** The item's title. */
        public String getTitle() {
            return title;
        }
    }
}
