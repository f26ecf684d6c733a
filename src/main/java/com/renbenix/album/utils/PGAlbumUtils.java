package com.renbenix.album.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.util.Calendar;

/**
 * Screen, time and file helpers of the album code. initialize(Context) must run once (the
 * application does it) before the context-free dpToPixel is used.
 */
public class PGAlbumUtils {
    public static final int TYPE_BITS_IMAGE = 1;
    public static final int TYPE_BITS_VIDEO = 2;
    public static final int TYPE_BITS_ALL = 3;

    private static float sPixelDensity = 1f;

    public static void initialize(Context context) {
        sPixelDensity = getDisplayMetrics(context).density;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int dpToPixel(int dp) {
        return Math.round(sPixelDensity * dp);
    }

    public static int dpToPixel(Context context, int dp) {
        return Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    public static TextPaint getTextPaint(int textSize, int color, boolean isBold) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        if (isBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return paint;
    }

    public static float[] intColorToFloatARGBArray(int from) {
        return Utils.intColorToFloatARGBArray(from);
    }

    /**
     * Fills a column-major GL matrix that projects onto the plane z = 0 as seen from an eye at (x,
     * y, z); z is the negative viewing distance. A zero distance leaves the identity (no
     * perspective).
     */
    public static void setViewPointMatrix(float[] matrix, float x, float y, float z) {
        java.util.Arrays.fill(matrix, 0, 16, 0);
        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1;
        if (z != 0) {
            matrix[8] = -x / z;
            matrix[9] = -y / z;
            matrix[11] = -1 / z;
        }
    }

    /**
     * Throws when called on a GL render thread: the caller does slow work (queries, file access)
     * that would stall drawing.
     */
    public static void assertNotInRenderThread() {
        if (Thread.currentThread().getName().startsWith("GLThread")) {
            throw new AssertionError("should not be called in the render thread");
        }
    }

    /**
     * Deletes a file, or a folder with everything under it. Returns false when something stayed.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }

    private static Calendar todayMorning() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static long getThisDayMorningTime() {
        return todayMorning().getTimeInMillis();
    }

    /**
     * Monday 00:00 of the current week.
     */
    public static long getTimesWeekmorning() {
        Calendar cal = todayMorning();
        int back = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        cal.add(Calendar.DAY_OF_MONTH, -back);
        return cal.getTimeInMillis();
    }

    public static long getTimesMonthmorning() {
        Calendar cal = todayMorning();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    /**
     * A "yyyy-MM-dd" date as the number yyyyMMdd (2014-03-12 gives 20140312), the form the cloud
     * timeline's day and group tags compare, sort and read the year from; 0 when it can't be
     * read.
     */
    public static long changeToTimeStamp(String date) {
        if (date == null) {
            return 0;
        }
        try {
            return Long.parseLong(date.replace("-", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Which media a pick or get-content intent asks for, from its MIME type: images, videos, or
     * both for any other type.
     */
    public static int determineTypeBits(Context context, Intent intent) {
        String type = intent.resolveType(context);
        if (type != null) {
            if (type.startsWith("image/") || type.endsWith("/image")) {
                return TYPE_BITS_IMAGE;
            }
            if (type.startsWith("video/") || type.endsWith("/video")) {
                return TYPE_BITS_VIDEO;
            }
        }
        return TYPE_BITS_ALL;
    }
}
