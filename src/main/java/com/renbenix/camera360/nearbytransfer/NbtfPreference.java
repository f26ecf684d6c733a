/*
 * Keeps nearby-transfer boolean flags in a private SharedPreferences file behind a lazily created
 * singleton. Reads fall back to the default, and writes are skipped, whenever the preferences
 * cannot be obtained.
 */
package com.renbenix.camera360.nearbytransfer;

import android.content.Context;
import android.content.SharedPreferences;

import com.renbenix.camera360.PgCameraApplication;

public class NbtfPreference {

    private static final String SP_NAME = "nbtf";

    public static final String KEY_SHOW_NEWBIE_GUIDE = "key_newbie_guide";

    public static final String KEY_CAMERA_SHOW_NEW = "key_camera_show_new";
    public static final String KEY_ALBUM_AB_SHOW_NEW = "key_album_ab_show_new";
    public static final String KEY_MY_CENTER_SHOW_NEW = "key_my_center_show_new";

    /**
     * Loaded once when the singleton is built; ensureSpOk loads it again if this came back null.
     */
    private SharedPreferences mSp = PgCameraApplication.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

    public static NbtfPreference instance() {
        return NbtfPreference.InstanceHolder.sInstence;
    }

    private boolean ensureSpOk() {
        if (mSp == null) {
            mSp = PgCameraApplication.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            if (mSp == null) {
                return false;
            }
        }
        return true;
    }

    public boolean getBoolean(String key, boolean def) {
        if (!ensureSpOk()) {
            return def;
        }
        return mSp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        if (!ensureSpOk()) {
            return;
        }
        // commit writes synchronously, so the caller waits until the value is stored.
        mSp.edit().putBoolean(key, value).commit();
    }

    /**
     * The holder class is set up on the first instance() call, and that is when the single
     * instance is created.
     */
    private static class InstanceHolder {
        private static final NbtfPreference sInstence = new NbtfPreference();
    }
}
