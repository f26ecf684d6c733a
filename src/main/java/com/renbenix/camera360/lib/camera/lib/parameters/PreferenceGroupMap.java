package com.renbenix.camera360.lib.camera.lib.parameters;

import android.content.res.Resources;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.PgCameraApplication;

import java.util.HashMap;
import java.util.Map;

import mineRio.Android.Camera360.R;

/**
 * The templates of the camera parameter settings (flash, focus, picture size, ISO, exposure,
 * white balance, sharpness). PreferenceGroup takes a copy of each and trims it to what the opened
 * camera supports. Built when the class loads, from the application's resources.
 */
public final class PreferenceGroupMap {

    private static final String TAG = PreferenceGroupMap.class.getSimpleName();

    private static final Map<String, ListPreference> PREFERENCE_MAP = new HashMap<String, ListPreference>();

    private static final String[] FOCUS_MODES = {"auto", "macro", "infinity", "continuous-picture"};
    private static final String[] WHITE_BALANCES = {"auto", "incandescent", "fluorescent",
            "warm-fluorescent", "daylight", "cloudy-daylight", "twilight", "shade"};

    static {
        Resources res = PgCameraApplication.getAppContext().getResources();
        initFlash(res);
        initFocus(res);
        initWhiteBalance(res);

        ListPreference pictureSize = new ListPreference(CameraPrefKeys.KEY_CAMERA_PICTURE_SIZE,
                res.getString(R.string.pref_camera_picturesize_title));
        PREFERENCE_MAP.put(pictureSize.getKey(), pictureSize);

        ListPreference iso = new ListPreference(CameraPrefKeys.KEY_CAMERA_ISO,
                res.getString(R.string.pref_camera_iso_title));
        PREFERENCE_MAP.put(iso.getKey(), iso);

        ListPreference exposure = new ListPreference(CameraPrefKeys.KEY_CAMERA_EXPOSURE,
                res.getString(R.string.pref_camera_exposure_title));
        exposure.setDefault("0");
        PREFERENCE_MAP.put(exposure.getKey(), exposure);

        ListPreference sharpness = new ListPreference(CameraPrefKeys.KEY_CAMERA_SHARPNESS,
                res.getString(R.string.pref_camera_sharpness_title));
        PREFERENCE_MAP.put(sharpness.getKey(), sharpness);
    }

    private PreferenceGroupMap() {
    }

    /**
     * Flash modes; entries are the names of their string resources, as the top menu reads them.
     */
    private static void initFlash(Resources res) {
        IconListPreference flash = new IconListPreference(CameraPrefKeys.KEY_CAMERA_FLASH_MODE,
                res.getString(R.string.pref_camera_flashmode_title));
        flash.setDefault("off");
        flash.setEntryValues(res.getStringArray(R.array.pref_camera_flashmode_entryvalues));
        flash.setEntries(new String[]{
                res.getResourceName(R.string.pref_camera_flashmode_entry_auto),
                res.getResourceName(R.string.pref_camera_flashmode_entry_on),
                res.getResourceName(R.string.pref_camera_flashmode_entry_off),
                res.getResourceName(R.string.pref_camera_flashmode_entry_torch)});
        flash.setIconIds(new int[]{
                R.drawable.ic_camera_top_bar_flash_auto_normal,
                R.drawable.ic_camera_top_bar_flash_on_normal,
                R.drawable.ic_camera_top_bar_flash_off_normal,
                R.drawable.ic_camera_top_bar_flash_torch_normal});
        PREFERENCE_MAP.put(flash.getKey(), flash);
    }

    private static void initFocus(Resources res) {
        IconListPreference focus = new IconListPreference(CameraPrefKeys.KEY_CAMERA_FOCUS_MODE,
                res.getString(R.string.pref_camera_focusmode_title));
        focus.setDefault("auto");
        focus.setEntryValues(FOCUS_MODES);
        focus.setEntries(FOCUS_MODES);
        int[] icons = new int[FOCUS_MODES.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = R.drawable.ic_camera_thumb_focus;
        }
        focus.setIconIds(icons);
        PREFERENCE_MAP.put(focus.getKey(), focus);
    }

    private static void initWhiteBalance(Resources res) {
        IconListPreference wb = new IconListPreference(CameraPrefKeys.KEY_CAMERA_WHITE_BALANCE,
                res.getString(R.string.pref_camera_whitebalance_title));
        wb.setDefault("auto");
        wb.setEntryValues(WHITE_BALANCES);
        wb.setEntries(WHITE_BALANCES);
        int[] icons = new int[WHITE_BALANCES.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = R.drawable.ic_camera_thumb_wb;
        }
        wb.setIconIds(icons);
        PREFERENCE_MAP.put(wb.getKey(), wb);
    }

    /**
     * A copy of the template under key (so trimming it leaves the template whole); null for an
     * unknown key.
     */
    public static ListPreference findPreference(String key) {
        ListPreference preference = PREFERENCE_MAP.get(key);
        if (preference == null) {
            return null;
        }
        try {
            return (ListPreference) preference.clone();
        } catch (CloneNotSupportedException e) {
            GLogger.e(TAG, e);
            return null;
        }
    }
}
