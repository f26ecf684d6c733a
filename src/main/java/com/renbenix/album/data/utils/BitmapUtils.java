/*
 * Bitmap helpers for scaling, center-cropping and JPEG output. Both resizing methods draw through
 * a scaled Canvas with filtering and dithering into a new bitmap of the source's config. They
 * recycle the source only when asked and only when a new bitmap was made. The two compress methods
 * write JPEG, one to memory at a fixed quality and one to a file at a given quality.
 */
package com.renbenix.album.data.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaling, cropping and JPEG compression of bitmaps.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int DEFAULT_JPEG_QUALITY = 90;

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        // getConfig may return null; ARGB_8888 is used then.
        Bitmap.Config config = bitmap.getConfig();
        return config == null ? Bitmap.Config.ARGB_8888 : config;
    }

    public static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        // Math.round rounds half up: 1001x500 at 0.5 gives 501x250.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        // An unchanged size returns the same bitmap and leaves it unrecycled even when recycle is
        // true.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) return bitmap;
        // At least 1 pixel per side, since createBitmap rejects a zero size.
        Bitmap target = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) bitmap.recycle();
        return target;
    }

    /**
     * Scales down so the longer side is at most maxLength; smaller bitmaps stay as they are.
     */
    public static Bitmap resizeDownBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // The smaller ratio keeps both sides in range: 4000x3000 with maxLength 1000 gives
        // min(0.25, 0.333) = 0.25, so 1000x750.
        float scale = Math.min((float) maxLength / srcWidth, (float) maxLength / srcHeight);
        if (scale >= 1.0f) return bitmap;
        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    /**
     * A size x size square from the middle of the bitmap, scaled so the shorter side fits.
     */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == size && h == size) return bitmap;
        // Scaled by the shorter side so the square is filled: 400x300 at size 200 gives scale
        // 0.667 and a 267x200 image.
        float scale = (float) size / Math.min(w, h);
        Bitmap target = Bitmap.createBitmap(size, size, getConfig(bitmap));
        int width = Math.round(scale * w);
        int height = Math.round(scale * h);
        Canvas canvas = new Canvas(target);
        // A negative shift centers the overflow: (200 - 267) / 2 = -33.5 on x, and 0 on y.
        canvas.translate((size - width) / 2f, (size - height) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) bitmap.recycle();
        return target;
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        // 64 KiB is only the starting capacity; the stream grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
        bitmap.compress(Bitmap.CompressFormat.JPEG, DEFAULT_JPEG_QUALITY, baos);
        return baos.toByteArray();
    }

    /**
     * Writes the bitmap to a JPEG file; false when the file could not be written.
     */
    public static boolean compress(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The result of Bitmap.compress is returned, so a failed encode also gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            PGLog.w(TAG, "compress to " + path + " failed", e);
            return false;
        } finally {
            Utils.closeSilently(out);
        }
    }
}
