package com.renbenix.lib.os;

/**
 * An error answered by a server: its status code and message.
 */
public class Fault extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatus;

    public Fault(int status, String msg) {
        super(msg);
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return "Fault{status=" + mStatus + ", message=" + getMessage() + "}";
    }
}
