package com.renbenix.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renbenix.lib.network.NetworkUtils;

import java.io.Closeable;
import java.util.Locale;
import java.util.Random;

/**
 * App-wide helpers: screen units, camera geometry, the values that go into server URLs (filled by
 * {@link #initialize(Context)} at start), toasts.
 */
public final class Util {

    /**
     * The self-timer choices, in seconds (timer index i > 0 takes COUNT_DOWN_TIME[i - 1]).
     */
    public static final int[] COUNT_DOWN_TIME = {3, 5, 10};

    public static int VERSION_CODE = 0;
    public static String VERSION_NAME = "";
    public static String PHONE_LOCALE = "";
    public static String PACKAGE_NAME = "";
    public static String PHONE_IMEI = "";
    public static String NETWORK_TYPE = "";

    /**
     * Degrees the device must turn past a 45 degree boundary before the orientation changes.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Two clicks closer than this are one double click.
     */
    private static final long DOUBLE_CLICK_MS = 500;

    /**
     * The four direct-controlled municipalities (their addresses have no province).
     */
    private static final String[] DIRECT_CONTROL_CITIES = {"北京", "上海", "天津", "重庆"};

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int RANDOM_LENGTH = 16;

    private static float sPixelDensity = 1f;
    private static Context sAppContext;
    private static long sLastClickTime = 0;

    private Util() {
    }

    /**
     * Reads the screen density and the app's and phone's details; called once at start.
     */
    public static void initialize(Context context) {
        sAppContext = context.getApplicationContext();
        sPixelDensity = context.getResources().getDisplayMetrics().density;
        PACKAGE_NAME = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            VERSION_CODE = info.versionCode;
            VERSION_NAME = info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            VERSION_CODE = 0;
        }
        PHONE_LOCALE = Locale.getDefault().toString();
        PHONE_IMEI = SystemUtils.getIMEI(context);
        NETWORK_TYPE = NetworkUtils.getNetworkType(context);
    }

    /**
     * The application context given to initialize, or null before it.
     */
    static Context getAppContext() {
        return sAppContext;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static int dpToPixel(float dp) {
        return Math.round(sPixelDensity * dp);
    }

    /**
     * Pixels that a length in meters takes on the screen (1 inch = 0.0254 m = 160 dp).
     */
    public static int meterToPixel(float meter) {
        return dpToPixel(meter / 0.0254f * 160f);
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * The display's rotation in degrees (0, 90, 180, 270).
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Rounds a sensor orientation to 0/90/180/270; the previous value is kept until the device
     * has turned clearly past the half-way angle.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Matrix from camera driver coordinates (-1000..1000 on both axes) to view coordinates.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Shows the text as a toast for about duration milliseconds, yOffset pixels below the middle
     * of the screen.
     */
    public static void showToast(int resId, Context context, int duration, int yOffset) {
        Toast toast = Toast.makeText(context, resId,
                duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, yOffset);
        toast.show();
    }

    public static void showToast(int resId, View view, int duration, int yOffset) {
        showToast(resId, view.getContext(), duration, yOffset);
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // nothing to do
        }
    }

    /**
     * A random string of letters and digits.
     */
    public static String getRandomString() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(RANDOM_LENGTH);
        for (int i = 0; i < RANDOM_LENGTH; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * True for Beijing, Shanghai, Tianjin and Chongqing.
     */
    public static boolean isDirectControlCity(String city) {
        if (city == null) {
            return false;
        }
        for (String c : DIRECT_CONTROL_CITIES) {
            if (city.startsWith(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this call comes less than 500 ms after the last one that returned false.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * True when the phone's language is Chinese.
     */
    public static boolean isZhForNow() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
