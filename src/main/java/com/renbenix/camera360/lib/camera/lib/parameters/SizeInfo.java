/*
 * Mutable width/height pair for camera sizes, built from a Camera.Size or a "WIDTHxHEIGHT" string
 * and printed back in that same form by toString. equals and hashCode compare only width and
 * height, so two instances with the same dimensions act as the same map key. A setter call changes
 * the hash of an instance already stored in a hash-based collection.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.hardware.Camera;
import android.util.Log;

public class SizeInfo implements Cloneable {
    private static final String TAG = SizeInfo.class.getSimpleName();
    protected int width = 0;
    protected int height = 0;

    public SizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Rejects null and any size with a zero or negative side: 0x480 and 640x-1 both return false,
     * while 640x480 returns true.
     */
    public static boolean isValidSize(SizeInfo info) {
        if (info == null) {
            return false;
        }

        if (info.getHeight() <= 0 || info.getWidth() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * A null input gives null instead of throwing, so callers must check the result.
     */
    public static SizeInfo parseSize(Camera.Size size) {
        if (size == null) {
            return null;
        }

        return new SizeInfo(size.width, size.height);
    }

    /**
     * Parses a size string of the form "WIDTHxHEIGHT".
     */
    public static SizeInfo parseSize(String str) {
        if (str == null) {
            return null;
        }

        // Splits at the first lowercase 'x' only, so "640x480" gives 640 and 480, while "640X480"
        // has no match, is logged and yields null. A non-numeric part such as "axb" makes
        // Integer.parseInt throw NumberFormatException.
        int pos = str.indexOf('x');
        if (pos != -1) {
            String width = str.substring(0, pos);
            String height = str.substring(pos + 1);
            return new SizeInfo(Integer.parseInt(width),
                    Integer.parseInt(height));
        }

        Log.e(TAG, "Invalid size parameter string=" + str);
        return null;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SizeInfo)) {
            return false;
        }

        SizeInfo other = (SizeInfo) obj;
        if (height != other.height) {
            return false;
        }

        if (width != other.width) {
            return false;
        }

        return true;
    }

    public int getHeight() {
        return height;
    }

    /**
     * When width equals height, either side is the answer, so the tie falls through to height.
     */
    public int getMaxLength() {
        if (width > height) {
            return width;
        }
        return height;
    }

    public int getMinLength() {
        if (width > height) {
            return height;
        }
        return width;
    }

    public int getWidth() {
        return width;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // Reduces to 31 * width + height, so 640x480 hashes to 19840 + 480 = 20320.
        result = prime * result + width;
        result = prime * result + height;
        return result;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
