package com.wellebex.common.utils.autopush;

import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.StockInfoNew;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Delivers realtime pushes to the registered listeners that watch the pushed security.
 */
public final class AutoPushUtil {
    private static final CopyOnWriteArraySet<AutoPushListener> LISTENERS = new CopyOnWriteArraySet<AutoPushListener>();

    private AutoPushUtil() {
    }

    public static void register(AutoPushListener listener) {
        LISTENERS.add(listener);
    }

    public static void unregister(AutoPushListener listener) {
        LISTENERS.remove(listener);
    }

    public static void push(Realtime realtime) {
        for (AutoPushListener listener : LISTENERS) {
            for (StockInfoNew info : listener.getCodeInfos()) {
                if (info.getCodeType() == realtime.getCodeInfo().getCodeType()
                        && info.getCode().equals(realtime.getCodeInfo().getCode())) {
                    listener.receiveAuto(realtime);
                    break;
                }
            }
        }
    }
}
