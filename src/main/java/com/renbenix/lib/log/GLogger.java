/*
 * Static logging facade: string constants for the level labels and the cache size shared with
 * LogWriter's queues. Every logging method here has an empty body, so calls return without effect.
 */
package com.renbenix.lib.log;

/**
 * Lightweight logging tool.
 */
public final class GLogger {
    /** - VERBOSE - */
    public static final String VERBOSE = "VERBOSE";
    /** - DEBUG . - */
    public static final String DEBUG = "DEBUG  ";
    /** - INFO .. - */
    public static final String INFO = "INFO   ";
    /** - WARN ... - */
    public static final String WARN = "WARN   ";
    /** - ERROR .... - */
    public static final String ERROR = "ERROR  ";
    /** Cache queue capacity */
    public static final int LOG_QUEUE_CAPACITY = 300;

    private GLogger() {
    }

    public static void d(String tag, String msg) {}

    public static void d(String tag, Throwable tr) {}

    public static void e(String tag, String msg) {}

    public static void e(String tag, Throwable tr) {}

    public static void i(String tag, String msg) {}

    public static void i(String tag, Throwable tr) {}

    public static void logFinalize(Object obj) {}

    public static void logMethodName() {}

    public static void logMethodName(String tag) {}
    
    public static void logTODO(String tool){}

    public static void printStackTrace(String tag) {}

    public static void v(String tag, String msg) {}

    public static void v(String tag, Throwable tr) {}

    public static void w(String tag, String msg) {}

    public static void w(String tag, Throwable tr) {}
}
