/*
 * Wraps a cached pool that makes threads on demand and reuses idle ones. Its threads are named
 * HsThreadPool.
 */
package com.wellebex.message.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The pool that a session's asynchronous sends run on. */
public class HsThreadPool {
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HsThreadPool");
            // Daemon threads don't keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public ExecutorService getExecutor() {
        return executor;
    }

    public void shutdown() {
        // Tasks already submitted still run; new ones are rejected.
        executor.shutdown();
    }
}
