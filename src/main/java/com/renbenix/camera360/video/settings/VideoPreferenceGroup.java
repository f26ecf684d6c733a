/*
 * Builds the set of video preferences the current camera can actually offer. init takes fresh
 * copies of the template preferences from VideoPreferenceGroupMap and narrows quality to the
 * camcorder profiles the camera has, minus online exclusions and device rules. It narrows flash to
 * the non-auto, non-on modes, and only when torch exists. A preference goes into preferenceMap
 * only if some entry survives; otherwise its key is removed, so findPreference returns null for
 * it.
 */
package com.renbenix.camera360.video.settings;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraParameters;
import com.renbenix.camera360.lib.camera.lib.parameters.IconListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.lib.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPreferenceGroup {


    private static final VideoPreferenceGroup sInstance = new VideoPreferenceGroup();
    /**
     * Holds only preferences that survived the latest init; callers such as the zoom check look up
     * quality here and must handle null.
     */
    private Map<String, ListPreference> preferenceMap = new HashMap<String, ListPreference>();
    private static final int NOT_FOUND = -1;

    private VideoPreferenceGroup() {
    }

    public static VideoPreferenceGroup get() {
        return sInstance;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ArrayList<String> getSupportedVideoQuality(int cameraId) {
        ArrayList<String> supported = new ArrayList<String>();
        if (ApiHelper.AFTER_HONEYCOMB) {
            if (!GAdapter.upSupport_1080_video() && CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P))
                supported.add(Integer.toString(CamcorderProfile.QUALITY_1080P));
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P))
                supported.add(Integer.toString(CamcorderProfile.QUALITY_720P));
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P))
                supported.add(Integer.toString(CamcorderProfile.QUALITY_480P));
        }

        //a single supported quality is dropped
        if (supported.size() == 1) {
            // For example, a camera with only a 720p profile ends up empty here and so reaches the
            // QUALITY_HIGH/QUALITY_LOW fallback below.
            supported.remove(0);
        }

        VideoAdapt adapt = VideoBussinessSettingModel.instance().getVideoAdapt();

        // This first exclusion pass runs before the fallback, so an excluded profile can also push
        // the list to empty and into the fallback.
        if (adapt != null && adapt.getUnSupQuality() != null) {

            int unSups[] = adapt.getUnSupQuality();
            if (unSups != null && unSups.length > 0) {
                if (supported.size() > 0) {
                    for (int i : unSups) {
                        supported.remove(String.valueOf(i));
                    }
                }
            }
        }


        //Samsung I9100: no 1080p and 720p
        if (GAdapter.IS_SAMSUNG_I9100) {
            supported.remove(String.valueOf(CamcorderProfile.QUALITY_1080P));
            supported.remove(String.valueOf(CamcorderProfile.QUALITY_720P));
        }

        //nothing found in the profiles, fall back to hard coded qualities
        if (supported.size() == 0) {
            supported.add(Integer.toString(CamcorderProfile.QUALITY_HIGH));
            supported.add(Integer.toString(CamcorderProfile.QUALITY_LOW));
        }

        // The second pass applies the exclusions to the fallback codes too. If they name both
        // QUALITY_HIGH and QUALITY_LOW, the result is empty and init drops the quality preference.
        if (adapt != null && adapt.getUnSupQuality() != null) {

            int unSups[] = adapt.getUnSupQuality();
            if (unSups != null && unSups.length > 0) {
                if (supported.size() > 0) {
                    for (int i : unSups) {
                        supported.remove(String.valueOf(i));
                    }
                }
            }
        }
        return supported;
    }

    /**
     * Guards against a stored value that filtering removed; index 0 is the first remaining entry.
     */
    private static void resetIfInvalid(ListPreference preference) {
        // Set the value to the first entry if it is invalid.
        String value = preference.getValue();
        if (preference.findIndexOfValue(value) == NOT_FOUND) {
            preference.setValueIndex(0);
        }
    }

    /**
     * Filters the preference's entries down to supportedList and reports whether any remain. A
     * null or empty list gives false without touching the preference.
     */
    private boolean supportedOptions(ListPreference preference, List<String> supportedList) {
        if (supportedList != null && supportedList.size() > 0) {
            preference.filterUnsupported(supportedList);
            if (preference.getEntries().length > 0) {
                resetIfInvalid(preference);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public ListPreference findPreference(String key) {
        return preferenceMap.get(key);
    }

    protected void init(CameraParameters parameters, int cameraId) {

        // A clone is returned on each call, so filtering here never narrows the shared template.
        ListPreference videoQualityPreference = VideoPreferenceGroupMap.findPreference(VideoPrefKeys.KEY_VIDEO_QUALITY);

        if (videoQualityPreference != null) {
            List<String> supported = getSupportedVideoQuality(cameraId);
            if (supportedOptions(videoQualityPreference, supported)) {
                preferenceMap.put(videoQualityPreference.getKey(), videoQualityPreference);
            } else {
                preferenceMap.remove(videoQualityPreference.getKey());
            }
        }

        IconListPreference flashPreference = (IconListPreference) VideoPreferenceGroupMap.findPreference(VideoPrefKeys.KEY_VIDEO_FLASH_MODE);

        if (flashPreference != null) {
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null) {
                // Video recording offers only the remaining modes; for example, a camera reporting
                // off, auto, on and torch leaves off and torch.
                supportedFlashModes.remove(Camera.Parameters.FLASH_MODE_AUTO);
                supportedFlashModes.remove(Camera.Parameters.FLASH_MODE_ON);
            }
            // The flash preference is added only when torch exists. Otherwise it is removed, so
            // one stored by an earlier init does not stay.
            if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
                    && supportedOptions(flashPreference, supportedFlashModes)) {
                preferenceMap.put(flashPreference.getKey(), flashPreference);
            } else {
                preferenceMap.remove(flashPreference.getKey());
            }
        }
    }
}
