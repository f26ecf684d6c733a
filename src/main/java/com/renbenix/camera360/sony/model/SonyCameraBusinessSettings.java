/*
 * Singleton over SharedPreferences for two settings. The authentication code is stored per camera,
 * in a preferences file named by the camera id. The show-coupon flag lives in the shared file
 * sony_pref_settings. A camera with no saved code reads as SUCCESS_AUTHENTICATING. The coupon flag
 * reads true until false is saved.
 */
package com.renbenix.camera360.sony.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SonyCameraBusinessSettings {

    private static final String PREF_FILE_NAME = "sony_pref_settings";

    private static volatile SonyCameraBusinessSettings mInstance;

    /**
     * Also the default returned by getAutchCode, so a camera that has never been saved counts as
     * authenticated.
     */
    public static final int SUCCESS_AUTHENTICATING = -1;

    public static final int ERROR_AUTHENTICATING = 1;

    public static final String KEY_AUTHENTICATING = "key_auth";

    public static final String KEY_SHOW_COUPON = "show_coupon_page";

    private SonyCameraBusinessSettings() {
    }

    public static SonyCameraBusinessSettings getInstance() {
        synchronized (SonyCameraBusinessSettings.class) {
            if (mInstance == null) {
                mInstance = new SonyCameraBusinessSettings();
            }
            return mInstance;
        }
    }

    private boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE).getBoolean(key,
                defaultValue);
    }

    private int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE).getInt(key,
                defaultValue);
    }

    private void setBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME,
                Activity.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the caller's thread before returning.
        editor.commit();
    }

    private void setInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE_NAME,
                Activity.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The camera id is used as the preferences file name, so each camera keeps its own code under
     * KEY_AUTHENTICATING.
     */
    public int getAutchCode(Context context, String cameraId) {
        SharedPreferences pref = context.getSharedPreferences(cameraId, Activity.MODE_PRIVATE);
        return pref.getInt(KEY_AUTHENTICATING, SUCCESS_AUTHENTICATING);
    }

    public boolean getShowCouponPage(Context context) {
        return getBoolean(context, KEY_SHOW_COUPON, true);
    }

    public void saveAutchCode(Context context, String cameraId, int code) {
        // Writes to the per-camera file read by getAutchCode, not to sony_pref_settings.
        SharedPreferences settings = context.getSharedPreferences(cameraId, Activity.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(KEY_AUTHENTICATING, code);
        editor.commit();
    }

    public void saveShowCouponPage(Context context, boolean value) {
        setBoolean(context, KEY_SHOW_COUPON, value);
    }
}
