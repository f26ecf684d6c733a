/*
 * Reads the screen's display metrics, from an activity's window or from the window service of any
 * context.
 */
package com.renbenix.lib.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The phone's screen.
 */
public final class PhoneInfo {

    private PhoneInfo() {
    }

    public static DisplayMetrics obtainDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // These metrics come from the activity's own window manager.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Goes through the window service, so any Context works; width and height are in pixels.
     */
    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
