/*
 * Keeps the photo editor's effect and hint settings in one private SharedPreferences file. Each
 * getter reads one key and supplies its own default. Each saver writes one fixed value with
 * commit(), which writes synchronously and returns whether the write succeeded. The flags only
 * move one way: the two "checked" flags can only be set to true, and the three show or "high"
 * flags can only be cleared to false. No method here sets any of them back.
 */
package us.renbenix.androidsdk.pgedit;

import android.content.Context;
import android.content.SharedPreferences;

public class PGEditSharedPreferences {

    private static final String EDIT_EFFECT_INFO = "edit_effect_info";
    private static final String SELECTED_EFFECT = "selected_effect";
    private static final String IS_CHECKED_THIN_FACE = "is_checked_thin_face";
    private static final String IS_CHECKED_HSL = "is_checked_hsl";
    private static final String IS_USE_HIGH_FOR_THIN_FACE = "is_use_high_for_thin_face";
    private static final String IS_SHOW_HSL = "is_show_hsl";
    private static final String IS_SHOW_BACK_TIP = "is_show_back_tip";
    private static final String GALLERY_SHOW_POSITION= "gallery_show_position";

    /**
     * Every getter and saver goes through this call, so all keys share the single
     * "edit_effect_info" file.
     */
    public static SharedPreferences getEditSharedPreferences(Context context) {
        return context.getSharedPreferences(EDIT_EFFECT_INFO, Context.MODE_PRIVATE);
    }

    public static String getSelectedEffect(Context context) {
        // When nothing has been saved yet, this returns the empty string rather than null.
        return getEditSharedPreferences(context).getString(SELECTED_EFFECT, "");
    }

    public static boolean isCheckedHSL(Context context) {
        return getEditSharedPreferences(context).getBoolean(IS_CHECKED_HSL, false);
    }

    public static boolean isCheckedThinFace(Context context) {
        return getEditSharedPreferences(context).getBoolean(IS_CHECKED_THIN_FACE, false);
    }

    public static boolean isShowHSL(Context context) {
        // The three show and "high" flags default to true until their saver clears them.
        return getEditSharedPreferences(context).getBoolean(IS_SHOW_HSL, true);
    }

    public static boolean isShowBackTip(Context context) {
        return getEditSharedPreferences(context).getBoolean(IS_SHOW_BACK_TIP, true);
    }

    public static boolean isUseHighForThinFace(Context context) {
        return getEditSharedPreferences(context).getBoolean(IS_USE_HIGH_FOR_THIN_FACE, true);
    }

    public static boolean saveCheckHSL(Context context) {
        return getEditSharedPreferences(context).edit().putBoolean(IS_CHECKED_HSL, true).commit();
    }

    public static boolean saveCheckThinFace(Context context) {
        return getEditSharedPreferences(context).edit().putBoolean(IS_CHECKED_THIN_FACE, true).commit();
    }

    public static boolean saveSelectedEffect(String selectedEffect, Context context) {
        // A null argument is passed straight to putString().
        return getEditSharedPreferences(context).edit().putString(SELECTED_EFFECT, selectedEffect).commit();
    }

    public static boolean hideHSL(Context context) {
        return getEditSharedPreferences(context).edit().putBoolean(IS_SHOW_HSL, false).commit();
    }

    public static boolean showedBackTip(Context context) {
        return getEditSharedPreferences(context).edit().putBoolean(IS_SHOW_BACK_TIP, false).commit();
    }

    public static boolean useMiddleForThinFace(Context context) {
        return getEditSharedPreferences(context).edit().putBoolean(IS_USE_HIGH_FOR_THIN_FACE, false).commit();
    }

}
