/*
 * Builds and holds two static registries of camera preferences. One registry holds camera
 * behaviour settings and the other holds picture output settings; each maps a preference key
 * string to a ListPreference. Each public init entry point runs a series of private builders. Most
 * builders take the title, default and option arrays from the application's resources, while the
 * ISO and picture-size entries come from the shared PreferenceGroup instead. The find methods only
 * read the maps, so they return null until the matching init method has run, and running an init
 * method again replaces each entry with a new object.
 */
package com.renbenix.camera360.camera.businessPrefSetting;

import android.content.Context;
import android.content.res.Resources;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PreferenceGroup;
import com.renbenix.camera360.lib.camera.lib.parameters.SwitchPreference;

import java.util.HashMap;
import java.util.Map;

import mineRio.Android.Camera360.R;

/**
 * Every member is static, so all callers in the process share the same two maps and whatever the
 * init methods last put into them.
 */
public final class CameraBusinessPreferenceGroup {

    /**
     * Picture output settings keyed by preference key and filled by initPictureSettingPreference.
     * SwitchPreference objects are stored here too, which compiles because SwitchPreference is a
     * subtype of ListPreference.
     */
    private final static Map<String, ListPreference> PICTURE_PREFERENCE_MAP = new HashMap<>();
    /**
     * Camera behaviour settings keyed by preference key and filled by initCameraSettingPreference;
     * initMirrorForFrontCamera also registers here, although it sits among the picture builders.
     */
    private static final Map<String, ListPreference> CAMERA_SETTING_MAP = new HashMap<>();
    private static final  String TAG = CameraBusinessPreferenceGroup.class.getSimpleName();

    /**
     * Registers the camera behaviour preferences. The builders do not depend on one another,
     * except that initISO needs PreferenceGroup to already hold the ISO preference, or it
     * registers null under that key.
     */
    public static void initCameraSettingPreference() {

        initHomeKey();
        initHomeBtnModeKey();
        initVolumeKeyFunction();
        initEnableRender();
        initPictureSaveWay();
        initSelfiePictureSaveWay();
        initISO();
        initCompositionline();
        initMirrorForFrontCamera();
        initCheckAntiShake();
        initRedressOfPreview();
    }

    /**
     * Registers the picture output preferences; initPictureSize depends on PreferenceGroup already
     * holding the picture-size preference, in the same way as initISO.
     */
    public static void initPictureSettingPreference() {
        initPictureSize();
        initPictureQuality();
        initSavePictureType();
        initBackSavePicture();
        initSaveOrgPicture();
        initTimeWaterMaker();
        initGPS();
        initRedressSavePictureOrientation();
    }

    /**
     * Returns the entry stored under key. The result is null when the key is unknown, when
     * initCameraSettingPreference has not run yet, or when initISO stored a null lookup result.
     */
    public static ListPreference findCameraSettingPreference(String key) {
        ListPreference preference = CAMERA_SETTING_MAP.get(key);
        if (preference == null) {
            return null ;
        }
        return preference ;
    }

    /**
     * Same lookup over the picture map, returning null for an unknown key, before
     * initPictureSettingPreference has run, or for a picture size that PreferenceGroup did not
     * have.
     */
    public static ListPreference findPictureSettingPreference(String key) {
        ListPreference preference = PICTURE_PREFERENCE_MAP.get(key);
        if (preference == null) {
            return null;
        }
        return preference;
    }

    /**
     * The resource-based builders share this pattern: create the preference with its key and
     * localized title, set the default, the stored values and the display labels, then register it
     * under the same key. The key literal is written twice and both copies must match, or lookups
     * by that key miss. The application context is dereferenced directly, so it must exist before
     * any builder runs.
     */
    private static void initHomeKey() {
        Context context  = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        ListPreference homeKeyPreference = new ListPreference("key_should_show_home", resources.getString(R.string.pref_home_title));
        String defaultValue = resources.getString(R.string.pref_home_default);
        // Values and labels come from two separate array resources, so adding or removing an
        // option means editing both arrays.
        String [] entryValues = resources.getStringArray(R.array.pref_home_entryvalues);
        String [] entries = resources.getStringArray(R.array.pref_home_show_entries);
        homeKeyPreference.setDefault(defaultValue);
        homeKeyPreference.setEntryValues(entryValues);
        homeKeyPreference.setEntries(entries);
        CAMERA_SETTING_MAP.put("key_should_show_home",homeKeyPreference);
    }


    private static void initHomeBtnModeKey() {
        Context context  = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        ListPreference switchPreference = new ListPreference(
                "key_home_btn_mode", resources.getString(R.string.pref_home_btn_mode));
        String defaultValue = resources.getString(R.string.pref_home_btn_mode_value_default);
        String[] switchPreferenceValue = resources.getStringArray(R.array.pref_home_btn_mode_values);
        String[] items = resources.getStringArray(R.array.pref_home_btn_mode_entries);
        switchPreference.setDefault(defaultValue);
        switchPreference.setEntryValues(switchPreferenceValue);
        switchPreference.setEntries(items);
        CAMERA_SETTING_MAP.put("key_home_btn_mode", switchPreference);
    }


    private static void initVolumeKeyFunction() {
        Context context  = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        ListPreference switchPreference = new ListPreference("pref_camera_volumekeys_key", resources.getString(R.string.pref_camera_volumekeys_title));
        String defaultValue = resources.getString(R.string.pref_volumekeys_default);
        String[] switchPreferenceValue = resources.getStringArray(R.array.pref_camera_volumekeys_entryvalues);
        String[] items = resources.getStringArray(R.array.pref_camera_volumekeys_entries);
        switchPreference.setDefault(defaultValue);
        switchPreference.setEntryValues(switchPreferenceValue);
        switchPreference.setEntries(items);
        CAMERA_SETTING_MAP.put("pref_camera_volumekeys_key", switchPreference);
    }

    private static void initEnableRender() {
        Context context  = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        // Switch settings reuse the shared switcher value and label arrays, so they differ only in
        // key, title and default; this one starts from the off default.
        SwitchPreference switchPreference = new SwitchPreference("pref_is_enable_render_key", resources.getString(R.string.pref_noiseremovel_title));
        String defaultValue = resources.getString(R.string.pref_switcher_default_off);
        String [] entryValues = resources.getStringArray(R.array.switcher_entriyvalues);
        String [] entries = resources.getStringArray(R.array.switcher_entries);
        switchPreference.setDefault(defaultValue);
        switchPreference.setEntryValues(entryValues);
        switchPreference.setEntries(entries);
        CAMERA_SETTING_MAP.put("pref_is_enable_render_key", switchPreference);
    }

    private static void initPictureSaveWay() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        ListPreference saveWayPreference = new ListPreference("pref_camera_pictureautosavemode_key", resources.getString(R.string.options_autosave));
        // The main camera save mode defaults to the automatic-save value.
        String defaultValue = resources.getString(R.string.pref_picture_autosavemode_auto);
        String [] entryValues = resources.getStringArray(R.array.pref_camera_pictureautosavemode_entryvalues);
        String [] entries = resources.getStringArray(R.array.pref_camera_pictureautosavemode_entries);
        saveWayPreference.setDefault(defaultValue);
        saveWayPreference.setEntryValues(entryValues);
        saveWayPreference.setEntries(entries);
        CAMERA_SETTING_MAP.put("pref_camera_pictureautosavemode_key", saveWayPreference);
    }

    private static void initSelfiePictureSaveWay() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        // Uses the same value and label arrays as the main save mode, so both settings offer
        // identical choices, but the default here is the confirm-save value instead of automatic.
        ListPreference saveWayPreference = new ListPreference("pref_selfie_pictureautosavemode_key", resources.getString(R.string.options_selfie_autosave));
        String defaultValue = resources.getString(R.string.pref_picture_autosavemode_confirmsave);
        String [] entryValues = resources.getStringArray(R.array.pref_camera_pictureautosavemode_entryvalues);
        String [] entries = resources.getStringArray(R.array.pref_camera_pictureautosavemode_entries);
        saveWayPreference.setDefault(defaultValue);
        saveWayPreference.setEntryValues(entryValues);
        saveWayPreference.setEntries(entries);
        CAMERA_SETTING_MAP.put("pref_selfie_pictureautosavemode_key", saveWayPreference);
    }

    private static void initISO() {
        // Creates nothing: it registers whatever object PreferenceGroup returns for the ISO key.
        // HashMap accepts a null value, so a missing ISO preference becomes a null entry rather
        // than an error.
        ListPreference iso = PreferenceGroup.get().findPreference(
                "pref_camera_iso_key");
        CAMERA_SETTING_MAP.put("pref_camera_iso_key", iso);
    }
    
    private static void initCompositionline() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        // The composition-line switch starts from the off default.
        SwitchPreference compositionline = new SwitchPreference("pref_camera_compositionline_key", resources.getString(R.string.pref_camera_compositionline_key_title));
        String defaultValue = resources.getString(R.string.pref_switcher_default_off);
        String [] entryValues = resources.getStringArray(R.array.switcher_entriyvalues);
        String [] entries = resources.getStringArray(R.array.switcher_entries);
        compositionline.setDefault(defaultValue);
        compositionline.setEntryValues(entryValues);
        compositionline.setEntries(entries);
        CAMERA_SETTING_MAP.put("pref_camera_compositionline_key", compositionline);

    }
    
    private static void initPictureSize() {
        // Like initISO, this builder borrows the picture-size preference from PreferenceGroup
        // instead of building it, so its entries and default are whatever that group set up.
        ListPreference pictureSize = PreferenceGroup.get().findPreference(
                "key_camera_picture_size");
        PICTURE_PREFERENCE_MAP.put("key_camera_picture_size",pictureSize);
    }

    private static void initPictureQuality() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        ListPreference jpegQuality = new ListPreference("pref_camera_jpegquality_key", resources.getString(R.string.pref_camera_jpegquality_title));
        // The default is a string literal rather than a resource, so editing the quality arrays
        // does not move it; if "90" is removed from the entry values, the default no longer
        // matches any option.
        String defaultValue = "90";
        String [] entryValues = resources.getStringArray(R.array.pref_camera_jpegquality_entryvalues);
        String [] entries = resources.getStringArray(R.array.pref_camera_jpegquality_entries);
        jpegQuality.setDefault(defaultValue);
        jpegQuality.setEntryValues(entryValues);
        jpegQuality.setEntries(entries);
        PICTURE_PREFERENCE_MAP.put("pref_camera_jpegquality_key", jpegQuality);

    }

    private static void initSavePictureType() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        ListPreference pictureType = new ListPreference("pref_camera_save_type_key", resources.getString(R.string.pref_camera_save_type_title));
        // Save-type default, values and labels all come from resources.
        String defaultValue = resources.getString(R.string.pref_camera_save_type_default);
        String [] entryValues = resources.getStringArray(R.array.pref_camera_save_type_entryvalues);
        String [] entries = resources.getStringArray(R.array.pref_camera_save_type_entries);
        pictureType.setDefault(defaultValue);
        pictureType.setEntryValues(entryValues);
        pictureType.setEntries(entries);
        PICTURE_PREFERENCE_MAP.put("pref_camera_save_type_key", pictureType);
    }

    private static void initTimeWaterMaker() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        SwitchPreference timeWaterMaker = new SwitchPreference("pref_camera_timewatermake_key", resources.getString(R.string.pref_camera_timewatermark_title));
        String defaultValue = resources.getString(R.string.pref_switcher_default_off);
        String [] entryValues = resources.getStringArray(R.array.switcher_entriyvalues);
        String [] entries = resources.getStringArray(R.array.switcher_entries);
        // This builder and the following picture switches pass the default through
        // setDefaultValues as a one-element array, while the camera-side builders call setDefault
        // with the plain string.
        timeWaterMaker.setDefaultValues(new String[]{defaultValue});
        timeWaterMaker.setEntryValues(entryValues);
        timeWaterMaker.setEntries(entries);
        PICTURE_PREFERENCE_MAP.put("pref_camera_timewatermake_key", timeWaterMaker);
    }

    private static void initBackSavePicture() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        SwitchPreference backSavePicture = new SwitchPreference("pref_camera_back_save_key", resources.getString(R.string.pref_camera_saveorg_title));
        // Unlike most switches here, background saving starts from the on default.
        String defaultValue = resources.getString(R.string.pref_switcher_default_on);
        String [] entryValues = resources.getStringArray(R.array.switcher_entriyvalues);
        String [] entries = resources.getStringArray(R.array.switcher_entries);
        backSavePicture.setDefaultValues(new String[]{defaultValue});
        backSavePicture.setEntryValues(entryValues);
        backSavePicture.setEntries(entries);
        PICTURE_PREFERENCE_MAP.put("pref_camera_back_save_key", backSavePicture);
    }

    private static void initSaveOrgPicture() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        SwitchPreference saveOriginalPicture = new SwitchPreference("pref_camera_saveorg_key", resources.getString(R.string.pref_camera_saveorg_title));
        // Saving the original picture starts from the off default.
        String defaultValue = resources.getString(R.string.pref_switcher_default_off);
        String [] entryValues = resources.getStringArray(R.array.switcher_entriyvalues);
        String [] entries = resources.getStringArray(R.array.switcher_entries);
        saveOriginalPicture.setDefaultValues(new String[]{defaultValue});
        saveOriginalPicture.setEntryValues(entryValues);
        saveOriginalPicture.setEntries(entries);
        PICTURE_PREFERENCE_MAP.put("pref_camera_saveorg_key", saveOriginalPicture);
    }

    private static void initGPS() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        SwitchPreference gps = new SwitchPreference("pref_camera_recordlocation_key", resources.getString(R.string.pref_camera_recordlocation_title));
        // Location recording starts from the on default.
        String defaultValue = resources.getString(R.string.pref_switcher_default_on);
        String [] entryValues = resources.getStringArray(R.array.switcher_entriyvalues);
        String [] entries = resources.getStringArray(R.array.switcher_entries);
        gps.setDefaultValues(new String[]{defaultValue});
        gps.setEntryValues(entryValues);
        gps.setEntries(entries);
        PICTURE_PREFERENCE_MAP.put("pref_camera_recordlocation_key", gps);
    }
    private static void initMirrorForFrontCamera() {
        Context context = PgCameraApplication.getAppContext();
        Resources resources = context.getResources();
        SwitchPreference mirror = new SwitchPreference("pref_camera_frontmirror_key", resources.getString(R.string.pref_camera_frontmirror_title));
        // Front-camera mirroring starts from the on default and is registered in the camera map,
        // not the picture map.
        String defaultValue = resources.getString(R.string.pref_switcher_default_on);
        String [] entryValues = resources.getStringArray(R.array.switcher_entriyvalues);
        String [] entries = resources.getStringArray(R.array.switcher_entries);
        mirror.setDefault(defaultValue);
        mirror.setEntryValues(entryValues);
        mirror.setEntries(entries);
        CAMERA_SETTING_MAP.put("pref_camera_frontmirror_key", mirror);
    }

    private static void initCheckAntiShake() {
    }


     private static void initRedressOfPreview(){
    }

    private static void initRedressSavePictureOrientation(){
    }

}
