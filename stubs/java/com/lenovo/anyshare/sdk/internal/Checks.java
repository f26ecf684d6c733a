/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Precondition checks: a broken one throws.
 */
package com.lenovo.anyshare.sdk.internal;

public final class Checks {

    private Checks() {
    }

    public static void assertNotNull(Object o) {
        if (o == null) {
            throw new IllegalStateException("assertion failed: null");
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("assertion failed");
        }
    }

    public static void assertFalse(boolean condition) {
        assertTrue(!condition);
    }

    public static void checkNotNull(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    public static void notNull(Object o) {
        checkNotNull(o);
    }

    public static void isTrue(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("check failed");
        }
    }
}
