/*
 * Keeps a boolean flag separately for each thread. Each thread sees false until it sets its own
 * value, and a value set on one thread is not visible on others.
 */
package com.renbenix.camera360.sony;

public class SonyFlagsUtil {

    private static final ThreadLocal<Boolean> INSTANCE = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    private SonyFlagsUtil() {
    }

    public static boolean getSonyFlag() {
        return INSTANCE.get();
    }

    public static void setSonyFlag(boolean flag) {
        INSTANCE.set(flag);
    }
}
