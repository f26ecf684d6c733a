/*
 * Null-tolerant helpers for checking, comparing and searching objects.
 */
package com.renbenix.lib.util;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static boolean equals(Object a, Object b) {
        // Identity is tested first, so two nulls are equal; otherwise a's own equals decides,
        // which may differ from b.equals(a).
        if (a == b) {
            return true;
        } else if (a == null) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    public static int indexOfArray(Object[] a1, Object a1Val) {
        int index = -1;
        // A null value is never searched, giving -1 even when the array holds null; otherwise the
        // first equal element's index wins.
        if (a1Val != null) {
            int a1Len = a1.length;

            for (int i = 0; i < a1Len; i++) {
                if (a1Val.equals(a1[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
