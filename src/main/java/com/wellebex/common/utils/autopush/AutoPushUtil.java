/*
 * Keeps a set of listeners and one repeating task on the main looper. Registering a new listener
 * restarts the timer, and each tick sends one request per listener that has securities. The task
 * reposts itself until the last listener leaves. Replies come back through HsHandler on the main
 * thread, and a reply for a listener that has since unregistered is dropped.
 */
package com.wellebex.common.utils.autopush;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.quote.QuoteRtdAutoPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Delivers realtime pushes to the registered listeners: while a listener is registered, the
 * quote server is asked every refresh_time seconds (settings file, 5 when unset) for the realtime
 * of each listener's securities, and the push goes to it.
 */
public final class AutoPushUtil {
    private static final CopyOnWriteArraySet<AutoPushListener> LISTENERS = new CopyOnWriteArraySet<AutoPushListener>();
    private static final Handler PUMP = new Handler(Looper.getMainLooper());
    private static final Runnable ASK = new Runnable() {
        @Override
        public void run() {
            for (AutoPushListener listener : LISTENERS) {
                ask(listener);
            }
            // Reposting reads the interval again each round, so a changed refresh_time takes
            // effect on the next tick.
            PUMP.postDelayed(this, interval());
        }
    };

    private AutoPushUtil() {
    }

    public static void register(AutoPushListener listener) {
        if (LISTENERS.add(listener)) {
            // Removing first keeps one pending tick, so two registrations do not double the rate;
            // it also puts the next round a full interval away.
            PUMP.removeCallbacks(ASK);
            PUMP.postDelayed(ASK, interval());
        }
    }

    public static void unregister(AutoPushListener listener) {
        // Only removing the last listener stops the timer.
        if (LISTENERS.remove(listener) && LISTENERS.isEmpty()) {
            PUMP.removeCallbacks(ASK);
        }
    }

    private static void ask(final AutoPushListener listener) {
        if (listener.getCodeInfos().isEmpty()) {
            return;
        }
        RequestAPI.sendRequest(new QuoteRtdAutoPacket(listener.getCodeInfos()), new HsHandler() {
            @Override
            public void onMessage(Message msg) {
                if (LISTENERS.contains(listener)) {
                    // Only onMessage is overridden, so replies with error info never reach the
                    // listener.
                    listener.receiveAuto(new Realtime(new QuoteRtdAutoPacket(((INetworkEvent) msg.obj).getMessageBody())));
                }
            }
        });
    }

    private static long interval() {
        int seconds = HsConfiguration.getInstance().getParamConfig().getInt("refresh_time");
        // A value of zero or below falls back to 5: 3 gives 3000 ms, 0 gives 5000 ms.
        return (seconds > 0 ? seconds : 5) * 1000L;
    }
}
