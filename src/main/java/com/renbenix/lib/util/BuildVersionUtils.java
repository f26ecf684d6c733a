package com.renbenix.lib.util;

import android.os.Build;

public class BuildVersionUtils {
    public static boolean DEBUG = false;

    /**
     * Static checks only, so no instances are made.
     */
    private BuildVersionUtils() {
    }

    /**
     * Check if the current SDK version is >= Android 2.2 (Froyo, API level 8).
     * 
     * @return true if the current SDK version is >= Froyo, false otherwise
     */
    public static boolean hasFroyo() {
        // Can use static final constants like FROYO, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Check if the current SDK version is >= Android 2.3 (Gingerbread, API level 9).
     * 
     * @return true if the current SDK version is >= Gingerbread, false otherwise
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Check if the current SDK version is >= Android 3.1 (HONEYCOMB_MR1).
     * 
     * @return true if the current SDK version is >= HONEYCOMB_MR1, false otherwise
     */
    public static boolean hasHoneycombMR1() {
        // HONEYCOMB_MR1 is API level 12. Like FROYO, the constant is inlined at compile time, so
        // this check also runs on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
