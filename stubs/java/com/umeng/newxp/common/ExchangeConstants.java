/*
 * Stand-in for the Umeng exchange SDK's ExchangeConstants (an ad service, not rebuilt here): the
 * process-wide settings of the exchange views.
 */
package com.umeng.newxp.common;

public class ExchangeConstants {

    public static final String LOG_TAG = "ExchangeSDK";

    /** Where the web dialogs keep their page cache, under the card or the cache dir. */
    public static final String WEB_CACHE_NAME = "/umeng_xp_web_cache";

    public static boolean DEBUG_MODE = false;

    /** When set, only promoters for Chinese users are asked for. */
    public static boolean ONLY_CHINESE = true;

    /** The text color of the exchange pages, as Color.parseColor reads it. */
    public static String text_color = "#000000";

    public static boolean CONTAINER_AUTOEXPANDED = false;

    /** Milliseconds between two flips of the flipping views. */
    public static int REFRESH_INTERVAL = 10000;

    public static float banner_alpha = 1.0f;

    public static boolean full_screen = false;

    public static boolean show_size = true;
}
