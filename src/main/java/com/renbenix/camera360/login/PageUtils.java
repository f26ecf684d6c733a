/*
 * Keeps a page string per thread behind static accessors, so each thread reads back only what it
 * set itself.
 */
package com.renbenix.camera360.login;

public class PageUtils {
    public enum PagerName {
        HOME_CLOUD_GALLERY,
        HOME_USER_CENTER,
        SETTING_USER_CENTER,
        SETTING_CLOUD_GALLERY,
        SETTING_ORDER_CENTER,
        GALLERY_CLOUD,
        GALLERY_TIPS,
        OTHER
    }

    /**
     * A thread that never called setPage gets the initialValue result, not another thread's value.
     */
    private static final ThreadLocal<String> PAGE = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return "";
        }
    };

    private PageUtils() {
    }

    public static String getPage() {
        return PAGE.get();
    }

    /**
     * A null argument is stored as is, so later getPage calls on this thread return null.
     */
    public static void setPage(String state) {
        PAGE.set(state);
    }
}
