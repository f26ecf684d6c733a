/*
 * Reads and writes a few cloud album settings in a private preferences file of their own. Each
 * setter commits at once on the calling thread.
 */
package com.renbenix.album.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings of the cloud album, kept in their own shared preferences file.
 */
public class PGPreferences {
    private static final String NAME = "pg_album_preferences";
    private static final String KEY_INCREMENT_UPDATE_TIME = "increment_data_update_time";
    private static final String KEY_META_UPDATE_TIME = "meta_data_update_time";
    private static final String KEY_FIRST_ENTER_CLOUD = "first_time_enter_cloud";
    private static final String KEY_DATA_LINKER_SP = "data_linker_sp";

    /**
     * The file is opened in private mode and shared by every getter and setter here.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getIncrementDataUpdateTime(Context context) {
        // An empty string means no incremental update time is stored yet.
        return get(context).getString(KEY_INCREMENT_UPDATE_TIME, "");
    }

    public static void setIncrementDataUpdateTime(Context context, String time) {
        get(context).edit().putString(KEY_INCREMENT_UPDATE_TIME, time).commit();
    }

    public static long getMetaDataUpdateTime(Context context) {
        // Zero means no metadata update time is stored yet.
        return get(context).getLong(KEY_META_UPDATE_TIME, 0);
    }

    public static void setMetaDataUpdateTime(Context context, long time) {
        get(context).edit().putLong(KEY_META_UPDATE_TIME, time).commit();
    }

    public static boolean isFirstTimeEnterCloud(Context context) {
        // Defaults to true until setIsFirstTimeEnterCloud stores otherwise.
        return get(context).getBoolean(KEY_FIRST_ENTER_CLOUD, true);
    }

    public static void setIsFirstTimeEnterCloud(Context context, boolean first) {
        get(context).edit().putBoolean(KEY_FIRST_ENTER_CLOUD, first).commit();
    }

    public static String getDataLinkerSp(Context context) {
        return get(context).getString(KEY_DATA_LINKER_SP, "");
    }

    public static void setDataLinkerSp(Context context, String sp) {
        get(context).edit().putString(KEY_DATA_LINKER_SP, sp).commit();
    }
}
