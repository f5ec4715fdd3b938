package com.wellebex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wellebex.common.config.ParamConfig;
import com.wellebex.main.activity.HsMainActivity;

/**
 * Opens pages by their id through the page table (assets/page_table.properties): an Activity is
 * started; any other page (a BaseView, or one that is not part of this app) is handed to the
 * launcher HsMainActivity, which the intent tells the id (page_id).
 */
public final class ForwardUtils {
    public static final String PAGE_ID = "page_id";

    private ForwardUtils() {
    }

    public static void forward(Context context, String pageId) {
        forward(context, pageId, new Intent());
    }

    public static void forward(Context context, String pageId, Intent intent) {
        Class<?> page = getPageClass(context, pageId);
        if (page != null && Activity.class.isAssignableFrom(page)) {
            intent.setClass(context, page);
        } else {
            intent.setClass(context, HsMainActivity.class);
            intent.putExtra(PAGE_ID, pageId);
        }
        intent.putExtra("activity_id", pageId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The class the page table names for the id, or null when the app has no such page. */
    public static Class<?> getPageClass(Context context, String pageId) {
        String name = ParamConfig.loadAssetProperties(context, "page_table.properties").getProperty(pageId);
        try {
            return name == null ? null : Class.forName(name.trim());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
