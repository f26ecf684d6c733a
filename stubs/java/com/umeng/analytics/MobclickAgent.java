/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (an analytics service, not rebuilt here):
 * events and page resumes/pauses are written to the log under the tag "MobclickAgent" and sent
 * nowhere; the online config parameters are answered from a local setting, the shared
 * preferences file "umeng_online_config" (one string per parameter name, "" when unset).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final String CONFIG_PREFS = "umeng_online_config";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    /**
     * Nothing to fetch: the parameters are the local setting.
     */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "online config from " + CONFIG_PREFS);
    }

    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
