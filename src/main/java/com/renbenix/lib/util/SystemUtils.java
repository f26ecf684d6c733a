package com.renbenix.lib.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renbenix.lib.network.NetworkUtils;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Phone and account-input checks.
 */
public final class SystemUtils {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private SystemUtils() {
    }

    public static boolean checkPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean checkEmailFormat(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /**
     * The app's version name (read by Util.initialize at start).
     */
    public static String getVersionName() {
        return Util.VERSION_NAME;
    }

    /**
     * The phone's device id; the Android id where the phone gives none (or forbids it); "" when
     * neither is known.
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id != null ? id : "";
    }

    /**
     * True for a user in mainland China: the SIM's (or else the locale's) country is CN.
     */
    public static boolean isMainLandUser(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country);
    }

    public static boolean hasNet(Context context) {
        return NetworkUtils.isAvailableNetWork(context);
    }

    public static int getDisplayRotation(Activity activity) {
        return Util.getDisplayRotation(activity);
    }

    /**
     * Name of the process this code runs in, or null when the system does not tell.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
