/*
 * Computes once, when the class loads, boolean flags telling whether the device's API level from
 * Build.VERSION.SDK_INT has reached each listed release. Every flag compares against one entry of
 * the nested VERSION_CODES table and is final, so it stays fixed for the life of the process. The
 * AFTER_ flags use >=, while HARDWARE_ACCELERATED_OOM matches one level exactly.
 */
package com.renbenix.lib;

import android.os.Build;

/**
 * this class is used to get the information about running android version.
 */
public class ApiHelper {
    //~ Static fields/initializers
    // =====================================================================================

    public static final boolean AFTER_FROYO                = Build.VERSION.SDK_INT >= VERSION_CODES.FROYO;
    /**
     * Since the test is >=, a flag is also true on its own release: on API 10, AFTER_GINGERBREAD
     * and AFTER_GINGERBREAD_MR1 are true and AFTER_HONEYCOMB is false.
     */
    public static final boolean AFTER_GINGERBREAD          = Build.VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD;
    public static final boolean AFTER_GINGERBREAD_MR1      = Build.VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD_MR1;
    public static final boolean AFTER_HONEYCOMB            = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB;
    public static final boolean AFTER_HONEYCOMB_MR1        = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB_MR1;
    public static final boolean AFTER_HONEYCOMB_MR2        = Build.VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB_MR2;
    public static final boolean AFTER_ICE_CREAM_SANDWICH   = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean AFTER_ICE_CREAM_SANDWICH_MR1 = Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    public static final boolean AFTER_JELLY_BEAN           = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN;
    public static final boolean AFTER_JELLY_BEAN_MR1       = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean AFTER_JELLY_BEAN_MR2       = Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean AFTER_KITKAT               = Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT;
    /**
     * True on API 18 alone, and false on both 17 and 19.
     */
    public static final boolean HARDWARE_ACCELERATED_OOM   = Build.VERSION.SDK_INT == VERSION_CODES.JELLY_BEAN_MR2; // Jelly Bean MR2, 4.3

    //~ Inner Interfaces
    // =====================================================================================

    public interface VERSION_CODES {
    	/**
    	 * Integer API levels in the same numbering as SDK_INT; a new release needs both a constant
    	 * here and a flag above.
    	 */
    	public static final int FROYO = 8;
    	public static final int GINGERBREAD = 9;
    	public static final int GINGERBREAD_MR1 = 10;
    	public static final int HONEYCOMB = 11;
    	public static final int HONEYCOMB_MR1 = 12;
    	public static final int HONEYCOMB_MR2 = 13;
    	public static final int ICE_CREAM_SANDWICH = 14;
    	public static final int ICE_CREAM_SANDWICH_MR1 = 15;
    	public static final int JELLY_BEAN = 16;
    	public static final int JELLY_BEAN_MR1 = 17;
    	public static final int JELLY_BEAN_MR2 = 18;
    	public static final int KITKAT = 19;
    }
}
