/*
 * Keeps the template video quality and flash preferences, built once from app resources when the
 * class loads, and hands out clones so each caller can filter its own copy. The static block needs
 * PgCameraApplication's context to exist by the first use of the class.
 */
package com.renbenix.camera360.video.settings;

import android.content.res.Resources;
import android.media.CamcorderProfile;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.lib.camera.lib.parameters.IconListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.HashMap;
import java.util.Map;

import mineRio.Android.Camera360.R;

public class VideoPreferenceGroupMap {
    private static final String TAG = VideoPreferenceGroupMap.class.getSimpleName();
    private static final Map<String, ListPreference> PREFERENCE_MAP = new HashMap<String, ListPreference>();

    static {
        initVideoQuality();
        initFlash();
    }

    private static void initVideoQuality() {
        Resources res = PgCameraApplication.getAppContext().getResources();
        ListPreference qualityListPreference = new ListPreference(VideoPrefKeys.KEY_VIDEO_QUALITY, res.getString(R.string.pref_video_quality_title));
        String[] qualityEntries = res.getStringArray(R.array.pref_video_quality_entryvalues);
        String[] qualityEntrieDescs = res.getStringArray(R.array.pref_video_quality_entries);
        // When the current value is not among a camera's entries after filtering,
        // VideoPreferenceGroup resets it to the first remaining entry.
        qualityListPreference.setDefault(String.valueOf(CamcorderProfile.QUALITY_1080P));
        qualityListPreference.setEntryValues(qualityEntries);
        qualityListPreference.setEntries(qualityEntrieDescs);

        PREFERENCE_MAP.put(VideoPrefKeys.KEY_VIDEO_QUALITY, qualityListPreference);
    }

    private static void initFlash() {
        Resources res = PgCameraApplication.getAppContext().getResources();
        IconListPreference flashPreference = new IconListPreference(VideoPrefKeys.KEY_VIDEO_FLASH_MODE, PgCameraApplication.getAppContext().getString(R.string.pref_camera_flashmode_title));
        String[] flashModeEntries = res.getStringArray(R.array.pref_camera_flashmode_entryvalues);
        // The descriptions are resource names from getResourceName. They and the icon ids follow
        // auto, on, off, torch order, so they pair by index with the entry values array.
        String[] flashModeEntrieDescs = new String[4];
        flashModeEntrieDescs[0] = res.getResourceName(R.string.pref_camera_flashmode_entry_auto);
        flashModeEntrieDescs[1] = res.getResourceName(R.string.pref_camera_flashmode_entry_on);
        flashModeEntrieDescs[2] = res.getResourceName(R.string.pref_camera_flashmode_entry_off);
        flashModeEntrieDescs[3] = res.getResourceName(R.string.pref_camera_flashmode_entry_torch);
        int[] iconIds = {
                R.drawable.ic_camera_top_bar_flash_auto_normal,
                R.drawable.ic_camera_top_bar_flash_on_normal,
                R.drawable.ic_camera_top_bar_flash_off_normal,
                R.drawable.ic_camera_top_bar_flash_torch_normal
        };

        // Off is the default flash mode and is not one of the modes VideoPreferenceGroup strips
        // out.
        flashPreference.setDefault("off");
        flashPreference.setEntryValues(flashModeEntries);
        flashPreference.setEntries(flashModeEntrieDescs);
        flashPreference.setIconIds(iconIds);
        PREFERENCE_MAP.put(VideoPrefKeys.KEY_VIDEO_FLASH_MODE, flashPreference);
    }

    /**
     * Returns a clone so callers' filtering leaves the template intact. Returns null for an
     * unknown key, or after logging when cloning fails.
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
