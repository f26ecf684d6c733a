package com.renbenix.album.utils;

import android.graphics.Color;

import com.renbenix.album.common.PGLog;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers of the album code: checks, clamps, colours.
 */
public class Utils {
    private static final String TAG = "Utils";

    public static void assertTrue(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    public static void fail(String message, Object... args) {
        throw new AssertionError(args.length == 0 ? message : String.format(message, args));
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static float clamp(float x, float min, float max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * The smallest power of two not below n, for n from 1 to 2^30.
     */
    public static int nextPowerOf2(int n) {
        if (n <= 0 || n > (1 << 30)) {
            throw new IllegalArgumentException("n is invalid: " + n);
        }
        n -= 1;
        n |= n >> 16;
        n |= n >> 8;
        n |= n >> 4;
        n |= n >> 2;
        n |= n >> 1;
        return n + 1;
    }

    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException t) {
            PGLog.w(TAG, "close fail", t);
        }
    }

    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Splits an ARGB colour into {a, r, g, b} floats in 0..1.
     */
    public static float[] intColorToFloatARGBArray(int from) {
        return new float[] {
                Color.alpha(from) / 255f,
                Color.red(from) / 255f,
                Color.green(from) / 255f,
                Color.blue(from) / 255f
        };
    }

    /**
     * Keeps names out of the log: only the length and the first letter are shown.
     */
    public static String maskDebugInfo(Object info) {
        if (info == null) return null;
        String s = info.toString();
        if (s.length() == 0) return s;
        return s.charAt(0) + "***(" + s.length() + ")";
    }
}
