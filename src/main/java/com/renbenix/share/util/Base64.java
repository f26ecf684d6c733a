package com.renbenix.share.util;

/**
 * Base64 of the share requests: encode gives the standard alphabet on one line, decode also
 * takes text split over lines. It hands on to the platform's android.util.Base64.
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    /**
     * @throws IllegalArgumentException when the text is not Base64
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
