/*
 * Routes album log calls to GLogger at the same level.
 */
package com.renbenix.album.common;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * Log front of the album code; hands every line to the project's GLogger.
 */
public class PGLog {

    public static void v(String tag, String msg) {
        GLogger.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        GLogger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        GLogger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        GLogger.w(tag, msg);
    }

    public static void w(String tag, Throwable throwable) {
        GLogger.w(tag, throwable);
    }

    /**
     * The message and the throwable go out as two separate log calls.
     */
    public static void w(String tag, String msg, Throwable throwable) {
        GLogger.w(tag, msg);
        GLogger.w(tag, throwable);
    }

    public static void e(String tag, String msg) {
        GLogger.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        GLogger.e(tag, msg);
        GLogger.e(tag, throwable);
    }
}
