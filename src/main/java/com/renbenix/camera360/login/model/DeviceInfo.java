/*
 * Caches facts about the device and app in static fields so other code can read them without a
 * Context. The fields keep their defaults until initDevice runs, so it should be called early with
 * a Context; each call overwrites the values.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renbenix.lib.util.SystemUtils;

import java.util.Locale;

public class DeviceInfo {

    public static final String SOFTWARE_NAME = "Camera360";

    public static final String STATIC_SYSTEM = "android";

    public static String DEVICE_TYPE = "";

    public static int DEVICE_SCREEN_WIDTH = 0;

    public static int DEVICE_SCREEN_HEIGHT = 0;

    /**
     * 160 and 1.0f serve as defaults for readers that run before initDevice fills in the real
     * display values.
     */
    public static int DEVICE_DPI = 160;

    public static String DEVICE_MAC = "";

    public static String SOFTWARE_VERSION = "";

    public static String SYSTEM_VERSION = "";

    public static float DENSITY = 1.0f;

    public static String DEVICE_IMEI = "";

    public static String DEVICE_LOCATION = "";

    public static void initDevice(Context context) {
        DEVICE_TYPE = Build.MODEL;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().
                getMetrics(displayMetrics);
        DENSITY = displayMetrics.density;
        DEVICE_DPI = displayMetrics.densityDpi;
        DEVICE_SCREEN_WIDTH = displayMetrics.widthPixels;
        DEVICE_SCREEN_HEIGHT = displayMetrics.heightPixels;

        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // The MAC address stays empty when the wifi service or its connection info is unavailable.
        if (info != null) {
            DEVICE_MAC = info.getMacAddress();
        }

        PackageManager pm = context.getPackageManager();
        try {
            // If the package lookup fails the previous version string is kept; a null versionName
            // becomes the text "null".
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 8768);
            SOFTWARE_VERSION = String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SYSTEM_VERSION = Build.VERSION.RELEASE;

        DEVICE_IMEI = SystemUtils.getIMEI(context);

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Gives values such as "en_US"; with no country set it ends in an underscore, as in "en_".
        DEVICE_LOCATION = language + "_" + country;
    }
}
