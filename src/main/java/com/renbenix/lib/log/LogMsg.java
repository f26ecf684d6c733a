/*
 * A single log entry: it records the creation time, tag, level and either a text message or a
 * Throwable, and turns them into text for the log queues. toString gives "[level][tag]body"; for
 * example, level "DEBUG  ", tag "X" and message "hi" give "[DEBUG  ][X]hi".
 */
package com.renbenix.lib.log;

import android.util.Log;

/**
 * Single cache Log entity
 */
public final class LogMsg {
    private long time = 0;
    private String tag = null;
    private String level = null;
    /**
     * Holds either a String or a Throwable; getMsg and toString branch on its type.
     */
    private Object obj = null;

    public LogMsg(String tag, String level, String msg) {
        time = System.currentTimeMillis();
        this.level = level;
        this.tag = tag;
        this.obj = msg;
    }

    protected LogMsg(String tag, String level, Throwable tr) {
        time = System.currentTimeMillis();
        this.level = level;
        this.tag = tag;
        this.obj = tr;
    }

    public String getLevel() {
        return level;
    }

    /**
     * A Throwable becomes its full stack trace; a null message yields an empty string.
     */
    public String getMsg() {
        if (obj instanceof String) {
            return obj.toString();
        } else if (obj instanceof Throwable) {
            return Log.getStackTraceString((Throwable) obj);
        } else {
            return "";
        }
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append('[');
        sb.append(level);
        sb.append("][");
        sb.append(tag);
        sb.append(']');

        // With a null message, only the bracketed level and tag are returned.
        if (obj instanceof String) {
            sb.append(obj.toString());
        } else if (obj instanceof Throwable) {
            sb.append(Log.getStackTraceString((Throwable) obj));
        }

        return sb.toString();
    }
}
