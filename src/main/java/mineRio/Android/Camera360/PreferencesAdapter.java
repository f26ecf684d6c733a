/*
 * Copies camera settings from the default SharedPreferences of an older install into
 * PGCameraPreferences, turning some string switches into booleans and rewriting a few values.
 * adapterPreferences first applies a device-specific front-preview fix, then stops if the old
 * version code is below 10. Otherwise it migrates each setting only when the old store holds a
 * value, so absent entries keep whatever the new store already has. All writes go through prefs
 * and are committed once at the end, and the old version code is returned in both cases.
 */
package mineRio.Android.Camera360;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.lib.ApiHelper;

public final class PreferencesAdapter {

    private PreferencesAdapter() {
        // Avoid create instance
    }

    /**
     * Returns the old pref_version_code, or -1 when none was stored. Most source and target key
     * names are identical: settings move from one store to the other rather than being renamed.
     */
    public static int adapterPreferences(PGCameraPreferences prefs) {
        SharedPreferences oldPrefs = PreferenceManager.getDefaultSharedPreferences(PgCameraApplication.getAppContext());
        int oldVersionCode = oldPrefs.getInt(OLD_KEY_VERSION_CODE, -1);

        // Front camera preview rotate adjustment for Lenovo S680
        if (GAdapter.IS_LENOVE_S680) {
            // Runs before the version check, so this device gets a fixed 270-degree front preview
            // adjustment even on a fresh install.
            prefs.putBoolean("pref_key_front_preview_adjust", true);
            prefs.putInt("pref_key_front_preview_adjust_degree", 270);
        }

        // Below 10, including -1 when the old store has no entry, there is nothing to migrate, and
        // the copy steps below are skipped.
        if (oldVersionCode < 10) {
            return oldVersionCode;
        }
        // The old integer mode becomes a string mode key; a missing entry defaults to
        // CAMERA_MODE_EFFECT.
        @SuppressWarnings("deprecation")
        String newMode = getNewModeKey(oldPrefs.getInt(OLD_KEY_CAMERA_MODE, CAMERA_MODE_EFFECT));
        prefs.putString("pref_camera_mode_key", newMode);

        String key = null;

        // Each string setting below is copied only when present; a null read leaves the target
        // untouched.
        key = oldPrefs.getString(OLD_KEY_SMART_RESOLUTION_IMPROVEMENT, null);
        if (key != null) {
            prefs.putString("pref_camera_smartresolutionimprovement_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_NOISE_REMOVAL, null);
        if (key != null) {
            prefs.putString("pref_camera_noiseremovel_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_COMPOSITION_LINE, null);
        if (key != null) {
            prefs.putString("pref_camera_compositionline_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_AUTOMATIC_ENTER_EFFECTS_MODEL, null);
        if (key != null) {
            prefs.putString("pref_camera_automatic_enter_effects_model_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_VOLUME_KEYS, null);
        if (key != null) {
            prefs.putString("pref_camera_volumekeys_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_BACK_SAVE, null);
        if (key != null) {
            prefs.putString("pref_camera_back_save_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_JPEG_QUALITY, null);
        if (key != null) {
            // A stored quality of 100 is capped to 95, while any other value, e.g. 90, is copied
            // as is.
            if ("100".equals(key)) {
                key = "95";
            }
            prefs.putString("pref_camera_jpegquality_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_TIME_WATERMARK, null);
        if (key != null) {
            prefs.putString("pref_camera_timewatermake_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_RECORD_LOCATION, null);
        if (key != null) {
            prefs.putString("pref_camera_recordlocation_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_IS_SAVE_ORG_PIC, null);
        if (key != null) {
            prefs.putString("pref_camera_saveorg_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_FRONT_MIRROR, null);
        if (key != null) {
            prefs.putString("pref_camera_frontmirror_key", key);
        }

        key = oldPrefs.getString(OLD_KEY_PIC_SAVE_TYPE, null);
        if (key != null) {
            prefs.putString("pref_camera_save_type_key", key);
            String savePath = oldPrefs.getString(OLD_KEY_PIC_SAVE_PATH, null);
            if (savePath != null) {
                // The path is considered only when a save type exists. It is copied unless
                // ApiHelper.AFTER_KITKAT is true and the type is sdcard; in that case the path is
                // dropped, while any other type keeps it.
                if (!ApiHelper.AFTER_KITKAT || !"sdcard".equals(key)) {
                    prefs.putString("pref_camera_save_path_key", savePath);
                }
            }
        }
        // The fill-in light index is an int, and -1 marks its absence, so only a stored index is
        // copied.
        int index = oldPrefs.getInt(OLD_KEY_FILL_IN_LIGHT_INDEX, -1);
        if (index != -1) {
            prefs.putInt("pref_key_fill_in_light_index", index);
        }

        boolean boolValue = false;
        key = oldPrefs.getString(OLD_KEY_TIMER, null);
        if (key != null) {
            // The timer is matched against off: only off gives false, and any other string,
            // including on, gives true.
            if (PREF_OFF.equals(key)) {
                prefs.putBoolean("pref_camera_timer_key", false);
            } else {
                prefs.putBoolean("pref_camera_timer_key", true);
            }
        }

        key = oldPrefs.getString(OLD_KEY_TOUCH_SHOT, null);
        if (key != null) {
            // This switch and the next two are matched against on: only on gives true, and any
            // other string gives false.
            if (PREF_ON.equals(key)) {
                prefs.putBoolean("key_camera_touch_shot_enable", true);
            } else {
                prefs.putBoolean("key_camera_touch_shot_enable", false);
            }
        }

        key = oldPrefs.getString(OLD_KEY_SHOT_SOUND, null);
        if (key != null) {
            if (PREF_ON.equals(key)) {
                prefs.putBoolean("pref_camera_shotsound_key", true);
            } else {
                prefs.putBoolean("pref_camera_shotsound_key", false);
            }
        }

        key = oldPrefs.getString(OLD_KEY_DEBOUNCE, null);
        if (key != null) {
            if (PREF_ON.equals(key)) {
                prefs.putBoolean("pref_camera_debounce_key", true);
            } else {
                prefs.putBoolean("pref_camera_debounce_key", false);
            }
        }

        key = oldPrefs.getString(OLD_KEY_PICTURE_AUTO_SAVE_MODE, null);
        if (key != null) {
            // Only confirmsave is carried over; other modes are not written, so the target keeps
            // its own value.
            if ("confirmsave".equals(key)) {
                prefs.putString("pref_camera_pictureautosavemode_key", "confirmsave");
            }
        }
        boolValue = oldPrefs.getBoolean(OLD_KEY_RENDER_ABILITY, false);
        // The render choice is migrated only when the old store recorded render ability as true,
        // and both keys are then written.
        if (boolValue) {
            key = oldPrefs.getString(OLD_KEY_ENABLE_RENDER, null);
            if (key != null) {
                prefs.putString("pref_is_enable_render_key", key);
            }
            prefs.putBoolean("pref_render_ability_key", boolValue);
        }

        key = oldPrefs.getString(OLD_KEY_SHOT_SOUND_FIRST_SHOW, null);
        // Only the exact string true becomes a boolean; other values are skipped.
        if (key != null && "true".equals(key)) {
            prefs.putBoolean("pref_camera_shotsound_firstshown_key", true);
        }

        // The flags below are copied only when they differ from their defaults:
        // need-update-dispatch and capture-in-touch-mode when true, and the first-click flags when
        // false.
        boolValue = oldPrefs.getBoolean(OLD_KEY_NEED_UPDATE_DISPATCH, false);
        if (boolValue) {
            prefs.putBoolean("pref_key_need_update_dispatch", boolValue);
        }

        boolValue = oldPrefs.getBoolean(OLD_KEY_FIRST_CLICK_DISCUZ, true);
        if (!boolValue) {
            prefs.putBoolean("pref_first_click_discuz_key", boolValue);
        }
        boolValue = oldPrefs.getBoolean(OLD_KEY_FIRST_CLICK_EASY, true);
        if (!boolValue) {
            prefs.putBoolean("pref_first_click_easy_key", boolValue);
        }
        boolValue = oldPrefs.getBoolean(OLD_KEY_FIRST_CLICK_TIMER, true);
        if (!boolValue) {
            prefs.putBoolean("pref_first_click_timer_key", boolValue);
        }
        boolValue = oldPrefs.getBoolean(OLD_KEY_FIRST_CLICK_ADVANCE_SETTINGS, true);
        if (!boolValue) {
            prefs.putBoolean("pref_first_click_advance_settings_key", boolValue);
        }
        boolValue = oldPrefs.getBoolean(OLD_KEY_FIRST_CLICK_OTHER_SETTING, true);
        if (!boolValue) {
            prefs.putBoolean("pref_key_first_in_other_settings", boolValue);
        }
        boolValue = oldPrefs.getBoolean(OLD_KEY_HAS_CAPTURE_IN_TOUCH_MODE, false);
        if (boolValue) {
            prefs.putBoolean("key_has_capture_in_touch_mode", boolValue);
        }

        String sumKeyValue = oldPrefs.getString(OLD_KEY_PICTRUE_C36_SUM, null);
        if (null != sumKeyValue) {
            prefs.putString("key_picture_c360_sum", sumKeyValue);
        }

        sumKeyValue = oldPrefs.getString(OLD_KEY_PICTRUE_SYSTEM_SUM, null);
        if (null != sumKeyValue) {
            prefs.putString("key_picture_system_sum", sumKeyValue);
        }
        /** 新用户时间 */
        String date = oldPrefs.getString(OLD_KEY_NEW_USER_TIME, null);
        if (null != date) {
            prefs.putString("pref_key_new_user_time", date);
        }
        /** 新用户反馈提交状态 */
        long userFeedbackPost = oldPrefs.getLong(OLD_KEY_NEW_USER_FEEDBACK_POST_TIME, -1);
        // Feedback state is copied only when no post time was stored and the post flag is true;
        // the time then written is -1.
        if (userFeedbackPost == -1) {
            boolean postFeedback = oldPrefs.getBoolean(OLD_KEY_NEW_USER_FEEDBACK_POST, false);
            if (postFeedback) {
                prefs.putBoolean("pref_key_new_user_feedback_post", postFeedback);
                prefs.putLong("pref_key_new_user_feedback_post_time", userFeedbackPost);
            }
        }
        /** 首次启动标志 */
        boolean isFirstStart20130427 = oldPrefs.getBoolean(OLD_KEY_FIRST_START_FLAG, true);
        boolean isFirstStart = oldPrefs.getBoolean(OLD_KEY_FIRST_START_FLAG_OLD, true);
        // 任一旧标志表明已启动过则不再是首次启动
        if (!isFirstStart20130427 || !isFirstStart) {
            prefs.putBoolean("pref_first_start_flag_key", false);
        }
        // A single commit covers every write above, so the early return for versions below 10
        // skips it.
        prefs.commit();
        return oldVersionCode;
    }

    /**
     * Maps an old integer mode to a string mode key. Example: 14 gives the snap-switch key and 4
     * the self-timer key, while 2 or any unknown value, e.g. 7, gives the effect-mode key.
     */
    private static String getNewModeKey(int preMode) {
        String newMode = "";
        switch (preMode) {
            case CAMERA_MODE_EFFECT:
                newMode = "c205e3582b514d6fb5c21a953e1e901e";
                break;
            case CAMERA_MODE_SELF_TIMER:
                newMode = "bc833a31761642e78dc09c16e4366dd8";
                break;
            case CAMERA_MODE_SNAP_SWITCH:
                newMode = "c0d064951ba5413391b702dcc44580f0";
                break;
            default:
                newMode = "c205e3582b514d6fb5c21a953e1e901e";
                break;
        }
        return newMode;
    }

    // Old Version Key
    private static final String OLD_KEY_VERSION_CODE = "pref_version_code";
    /**
     * Keys read from the old default store; many share their names with the keys written to
     * PGCameraPreferences.
     */
    private static final String OLD_KEY_FRONT_MIRROR = "pref_camera_frontmirror_key";
    private static final String OLD_KEY_SHOT_SOUND_FIRST_SHOW = "pref_camera_shotsound_firstshown_key";
    private static final String OLD_KEY_NOISE_REMOVAL = "pref_camera_noiseremovel_key";
    private static final String OLD_KEY_PIC_SAVE_TYPE = "pref_camera_save_type_key";
    private static final String OLD_KEY_BACK_SAVE = "pref_camera_back_save_key";
    private static final String OLD_KEY_NEED_UPDATE_DISPATCH = "pref_key_need_update_dispatch";
    private static final String OLD_KEY_SHOT_SOUND = "pref_camera_shotsound_key";
    private static final String OLD_KEY_FILL_IN_LIGHT_INDEX = "pref_key_fill_in_light_index";
    private static final String OLD_KEY_SMART_RESOLUTION_IMPROVEMENT = "pref_camera_smartresolutionimprovement_key";
    private static final String OLD_KEY_PIC_SAVE_PATH = "pref_camera_save_path_key";
    private static final String OLD_KEY_COMPOSITION_LINE = "pref_camera_compositionline_key";
    private static final String OLD_KEY_JPEG_QUALITY = "pref_camera_jpegquality_key";
    private static final String OLD_KEY_AUTOMATIC_ENTER_EFFECTS_MODEL = "pref_camera_automatic_enter_effects_model_key";
    private static final String OLD_KEY_PICTURE_AUTO_SAVE_MODE = "pref_camera_pictureautosavemode_key";
    private static final String OLD_KEY_TOUCH_SHOT = "pref_camera_touchshot_key";
    private static final String OLD_KEY_ENABLE_RENDER = "pref_is_enable_render_key";
    private static final String OLD_KEY_TIME_WATERMARK = "pref_camera_timewatermake_key";
    private static final String OLD_KEY_DEBOUNCE = "pref_camera_debounce_key";
    private static final String OLD_KEY_TIMER = "pref_camera_timer_key";
    private static final String OLD_KEY_CAMERA_MODE = "pref_camera_mode_key";
    private static final String OLD_KEY_RECORD_LOCATION = "pref_camera_recordlocation_key";
    private static final String OLD_KEY_IS_SAVE_ORG_PIC = "pref_camera_saveorg_key";
    private static final String OLD_KEY_VOLUME_KEYS = "pref_camera_volumekeys_key";
    private static final String OLD_KEY_RENDER_ABILITY = "pref_render_ability_key";
    private static final String OLD_KEY_VIBRATION_FEEDBACK = "pref_camera_vibrationfeedback_key";
    private static final String OLD_KEY_FIRST_CLICK_DISCUZ = "pref_first_click_discuz_key";
    private static final String OLD_KEY_FIRST_CLICK_EASY = "pref_first_click_easy_key";
    private static final String OLD_KEY_FIRST_CLICK_TIMER = "pref_first_click_timer_key";
    private static final String OLD_KEY_FIRST_CLICK_ADVANCE_SETTINGS = "pref_first_click_advance_settings_key";
    private static final String OLD_KEY_FIRST_CLICK_OTHER_SETTING = "pref_key_first_in_other_settings";
    private static final String OLD_KEY_HAS_CAPTURE_IN_TOUCH_MODE = "key_has_capture_in_touch_mode";
    private static final String OLD_KEY_PICTRUE_C36_SUM = "key_picture_c360_sum";
    private static final String OLD_KEY_PICTRUE_SYSTEM_SUM = "key_picture_system_sum";
    private static final String OLD_KEY_NEW_USER_TIME = "pref_key_new_user_time";
    private static final String OLD_KEY_NEW_USER_FEEDBACK_POST_TIME = "pref_key_new_user_feedback_post_time";
    private static final String OLD_KEY_NEW_USER_FEEDBACK_POST = "pref_key_new_user_feedback_post";
    /** 首次加载标志 */
    private static final String OLD_KEY_FIRST_START_FLAG = "pref_first_start_flag_key_20130427";
    /**
     * 更早的首次加载标志
     */
    private static final String OLD_KEY_FIRST_START_FLAG_OLD = "pref_first_start_flag_key";
    // Old Version Values
    private static final String PREF_ON = "on";
    /**
     * Old string switch values compared in the timer, touch-shot, shot-sound and debounce steps.
     */
    private static final String PREF_OFF = "off";

    // Old Mode
    private static final int CAMERA_MODE_EFFECT = 2;

    /**
     * Old integer camera modes recognised by getNewModeKey; any other value falls to its default.
     */
    private static final int CAMERA_MODE_SNAP_SWITCH = 14;

    private static final int CAMERA_MODE_SELF_TIMER = 4;
}
