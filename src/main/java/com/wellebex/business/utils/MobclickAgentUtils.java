package com.wellebex.business.utils;

import android.content.Context;

import com.wellebex.common.utils.HsLog;

/**
 * Records the user's events; no analytics service here, so they go to the log.
 */
public final class MobclickAgentUtils {
    private MobclickAgentUtils() {
    }

    public static void onEvent(Context context, String eventId) {
        HsLog.debug("MobclickAgent", eventId);
    }
}
