package com.renbenix.camera360;

import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * Logs an uncaught exception (so it reaches the log buffer) and then lets the system's handler end
 * the process as usual.
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = AppCrashHandler.class.getSimpleName();

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public AppCrashHandler(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        GLogger.e(TAG, "uncaught exception in thread " + thread.getName() + " of " + mContext.getPackageName());
        GLogger.e(TAG, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
