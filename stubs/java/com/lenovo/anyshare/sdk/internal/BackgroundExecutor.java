/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Runs the SDK's short background jobs.
 */
package com.lenovo.anyshare.sdk.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackgroundExecutor {
    /** The SDK's threads never keep the process alive. */
    static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "anyshare");
            t.setDaemon(true);
            return t;
        }
    };
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(DAEMON);

    private BackgroundExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
