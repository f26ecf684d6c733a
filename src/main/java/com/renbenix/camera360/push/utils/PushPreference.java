/*
 * Wraps the shared preferences file "push" for push settings such as the stored fallback device
 * ID. Reads go straight to the preferences. put calls only stage values on one Editor made in the
 * constructor, so nothing is saved or seen by the getters until commit is called.
 */
package com.renbenix.camera360.push.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PushPreference{

    public static final String PUSH_FILE_NAME = "push";

    public static final String IMEI = "random_imei";

    public static final String PUSH_DATA = "push_data";

    private SharedPreferences sp = null;


    private Editor editor = null;


    @TargetApi(11)
    public PushPreference(Context context){
        // MODE_MULTI_PROCESS has the file rechecked for changes written by other processes; it
        // needs API 11, hence the TargetApi annotation.
        sp =
            context.getApplicationContext().getSharedPreferences(PUSH_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
        editor = sp.edit();
    }


    public void commit(){
        // Writes the staged values synchronously; the same editor stays in use for later puts.
        editor.commit();
    }

    public boolean getBoolean(final String key, final boolean defValue){
        return this.sp.getBoolean(key, defValue);
    }


    public int getInt(final String key, final int defValue){
        return this.sp.getInt(key, defValue);
    }


    public long getLong(final String key, final long defValue){
        return this.sp.getLong(key, defValue);
    }


    public String getString(final String key, final String defValue){
        return this.sp.getString(key, defValue);
    }


    public void putBoolean(final String key, final boolean val){
        this.editor.putBoolean(key, val);
    }


    public void putInt(final String key, final int val){
        this.editor.putInt(key, val);
    }


    public void putLong(final String key, final long val){
        this.editor.putLong(key, val);
    }


    public void putString(final String key, final String val){
        this.editor.putString(key, val);
    }


}
