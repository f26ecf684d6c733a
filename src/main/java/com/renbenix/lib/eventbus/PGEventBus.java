package com.renbenix.lib.eventbus;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus: a subscriber registers and gets every posted event through its public
 * onEvent(XxxEvent) methods, in the posting thread. Hands on to greenrobot's EventBus.
 */
public final class PGEventBus {

    private static final PGEventBus sInstance = new PGEventBus();

    private final EventBus mBus = new EventBus();

    private PGEventBus() {
    }

    public static PGEventBus getInstance() {
        return sInstance;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
