/*
 * Base for event-bus events, carrying an optional sender tag and a unique id drawn from one shared
 * atomic counter.
 */
package com.renbenix.lib.eventbus;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseEvent {
    private String mFromActivityTag;

    /**
     * The first id is 1, and ids stay distinct across threads.
     */
    private int _id = nextId();

    private static AtomicInteger mCurrentId = new AtomicInteger(0);


    public String getFromTag() {
        return mFromActivityTag;
    }

    public void setFromTag(String fromTAG) {
        this.mFromActivityTag = fromTAG;
    }

    public int getId() {
        return _id;
    }
    private static int nextId() {
        return mCurrentId.incrementAndGet();
    }
}
