/*
 * Shares one daemon Timer among all registered callbacks. register starts it with the first
 * callback, each tick calls every callback in turn, and unregister cancels it when the last one
 * leaves. The copy-on-write list lets the timer thread iterate while callbacks are added or
 * removed.
 */
package com.wellebex.message.net;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/** Ticks every registered session twice a second; runs while any is registered. */
public final class HsSessionTimer {

    public interface ITimerCallback {
        void onTimer();
    }

    static final long TICK = 500;
    private static final List<ITimerCallback> callbacks = new CopyOnWriteArrayList<ITimerCallback>();
    private static Timer timer;

    private HsSessionTimer() {
    }

    public static synchronized void register(ITimerCallback callback) {
        // A callback registered twice is called twice per tick, and each unregister removes only
        // one entry.
        callbacks.add(callback);
        if (timer == null) {
            timer = new Timer("HsSessionTimer", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (ITimerCallback c : callbacks) {
                        try {
                            c.onTimer();
                        } catch (RuntimeException e) {
                            // The exception is printed and the loop goes on, so one failing
                            // callback neither skips the rest nor ends the Timer's thread.
                            e.printStackTrace();
                        }
                    }
                }
            }, TICK, TICK);
        }
    }

    public static synchronized void unregister(ITimerCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
