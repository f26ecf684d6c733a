/*
 * Stand-in for the Umeng common SDK's Log (the exchange SDK is an ad service, not rebuilt here):
 * hands on to android.util.Log.
 */
package com.umeng.common;

public final class Log {

    private Log() {
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
