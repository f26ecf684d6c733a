/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Applies a network service's mode changes one after another on a thread of
 * its own, leaving the old mode before entering the new one.
 */
package com.lenovo.anyshare.sdk.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ModeSwitcher {

    public enum Mode {
        DEFAULT, IDLE, CLIENT, SERVER
    }

    interface Target {
        void leave(Mode mode);

        void enter(Mode mode);
    }

    private final ExecutorService thread = Executors.newSingleThreadExecutor(BackgroundExecutor.DAEMON);
    private final AtomicInteger pending = new AtomicInteger();
    private final Target target;
    private volatile Mode mode = Mode.DEFAULT;

    ModeSwitcher(Target target) {
        this.target = target;
    }

    public void switchMode(final Mode to) {
        pending.incrementAndGet();
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (to != mode) {
                        Logger.info("ModeSwitcher", mode + " -> " + to);
                        target.leave(mode);
                        mode = to;
                        target.enter(to);
                    }
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    /**
     * Runs a task in turn with the switches.
     */
    void run(Runnable task) {
        thread.execute(task);
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isSwitching() {
        return pending.get() > 0;
    }
}
