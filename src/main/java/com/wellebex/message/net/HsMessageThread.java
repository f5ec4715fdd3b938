/*
 * Runs a daemon thread that takes posted messages from an unbounded queue one at a time and passes
 * each to the callback. Handling therefore happens off the poster's thread and in posting order.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsSdkMessage;

import java.util.concurrent.LinkedBlockingQueue;

/** A thread that hands each message posted to it, in order, to its callback. */
public class HsMessageThread extends Thread {

    public interface Callback {
        boolean handleMessage(HsSdkMessage sdkMessage);
    }

    private final LinkedBlockingQueue<HsSdkMessage> queue = new LinkedBlockingQueue<HsSdkMessage>();
    private final Callback callback;

    public HsMessageThread(String name, Callback callback) {
        super(name);
        this.callback = callback;
        setDaemon(true);
    }

    public void startLoop() {
        start();
    }

    public void post(HsSdkMessage sdkMessage) {
        // offer never fails on an unbounded queue, so post never blocks.
        queue.offer(sdkMessage);
    }

    public void quit() {
        // The interrupt wakes a blocked take, which throws and ends run; messages still queued are
        // never handled.
        interrupt();
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                callback.handleMessage(queue.take());
            }
        } catch (InterruptedException e) {
            // quit
        }
    }
}
