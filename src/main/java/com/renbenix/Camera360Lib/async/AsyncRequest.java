package com.renbenix.Camera360Lib.async;

/**
 * A piece of background work for {@link AsyncEngine}: its priority and expected length decide the
 * pool that runs it.
 */
public abstract class AsyncRequest implements Runnable {

    public enum Priority {
        IMMEDIATE, NORMAL
    }

    /**
     * How long the work is expected to take; UNKONWN leaves the choice to the waiting times.
     */
    public enum Type {
        SHORT, LONG, UNKONWN
    }

    private final String mId;
    private final Object mTag;
    private final Priority mPriority;
    private final Type mType;

    public AsyncRequest(String id, Object tag, Priority priority, Type type) {
        mId = id;
        mTag = tag;
        mPriority = priority;
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public Object getTag() {
        return mTag;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public Type getType() {
        return mType;
    }
}
