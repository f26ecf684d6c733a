/*
 * Reads and writes two integer error codes, one for login and one for registration, through
 * SharedPreferencesSettings under the fixed keys LOGIN_ERROR_CODE and REGISTER_ERROR_CODE; the
 * getters pass 0 as the third argument.
 */
package com.renbenix.camera360.cloud.service;

import android.content.Context;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

public class ResultSharedPreferences {

    public static int getLOGIN_ERROR_CODE(Context context) {
        return SharedPreferencesSettings.getPreferences(context, "LOGIN_ERROR_CODE",
                0);
    }

    public static int getREGISTER_ERROR_CODE(Context context) {
        return SharedPreferencesSettings.getPreferences(context, "REGISTER_ERROR_CODE",
                0);
    }

    /**
     * The setters must use the same key strings as the getters, or a stored code would never be
     * read back.
     */
    public static void setLOGIN_ERROR_CODE(Context context, int loginErrorCode) {
        SharedPreferencesSettings.setPreferences(context, "LOGIN_ERROR_CODE",
                loginErrorCode);
    }

    public static void setREGISTER_ERROR_CODE(Context context, int registerErrorCode) {
        SharedPreferencesSettings.setPreferences(context, "REGISTER_ERROR_CODE",
                registerErrorCode);
    }

}
