/*
 * Keeps one shared registry of the camera setting lists the current camera can offer: flash,
 * focus, picture size, ISO, exposure, white balance and sharpness. init clears the map, then for
 * each key fetches the preference from PreferenceGroupMap, trims or fills its entries and values
 * from CameraParameters or CameraSettingModel, and stores it under its own key. Callers then look
 * preferences up with findPreference, refresh selected values through the reloadValue overloads,
 * and re-filter flash options with changeFlashItem. Lookups only reflect the camera passed to the
 * most recent init call.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.hardware.Camera.Size;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import mineRio.Android.Camera360.R;

/**
 * Manages the ListPreferences supported by the current camera.
 *
 */
public final class PreferenceGroup {

    /**
     * Created eagerly, so every caller of get() shares this one instance and its map.
     */
    private static final PreferenceGroup instance = new PreferenceGroup();
    /**
     * Holds only the preferences that passed the support checks in init or changeFlashItem, keyed
     * by each preference's own key.
     */
    private Map<String, ListPreference> preferenceMap = new HashMap<>();

    private PreferenceGroup() {
    }


    public static PreferenceGroup get() {
        return instance;
    }


    /**
     * 初始化.
     * @param parameters 相机参数对象.
     */
    protected void init(CameraParameters parameters) {

        // Clearing first drops preferences registered for a previous camera, so a key that is now
        // unsupported is simply absent.
        preferenceMap.clear();

        ListPreference preference = PreferenceGroupMap.findPreference("key_camera_flashmode");
        // supportedOptions both tests and mutates the preference, so flash is registered only when
        // more than one mode survives filtering.
        if (preference != null && supportedOptions(preference, parameters.getSupportedFlashModes())) {
            preferenceMap.put(preference.getKey(), preference);
        }

        preference = PreferenceGroupMap.findPreference("key_camera_focusmode");
        if (preference != null && supportedOptions(preference, parameters.getSupportedFocusModes())) {
            preferenceMap.put(preference.getKey(), preference);
        }


        preference = PreferenceGroupMap.findPreference("key_camera_picture_size");
        GLogger.i("PreferenceGroup", "picSizeMode = " + preference);
        List<CameraSettings.PicSizeInfo> validPictureSizes = null;
        if (preference != null) {
            validPictureSizes = CameraSettings.filterPictureSize(parameters.getSupportedPictureSizes(),
                    parameters.getSupportedPreviewSizes());
            // With no usable size, the picture-size preference is stored disabled and init returns
            // at once, so ISO, exposure, white balance and sharpness are not registered in that
            // call.
            if (validPictureSizes == null || validPictureSizes.size() <= 0) {
                preference.setEnable(false);
                preferenceMap.put(preference.getKey(), preference);
                return;
            } else {
                buildPictureSize(preference, validPictureSizes);
                // Duplicate entries can arise when different sizes format to the same description.
                preference.filterDuplicated();
                preferenceMap.put(preference.getKey(), preference);
            }
        }


        preference = PreferenceGroupMap.findPreference("pref_camera_iso_key");

        if (preference != null) {
            buildIso(preference);
            preferenceMap.put(preference.getKey(), preference);
        }

        preference = PreferenceGroupMap.findPreference("key_camera_exposure");
        if (preference != null) {
            buildExposureCompensation(preference);
            preferenceMap.put(preference.getKey(), preference);
        }
        // The cast throws ClassCastException if the white-balance preference is not an
        // IconListPreference. White balance is first filtered against the model's supported list,
        // then narrowed further in buildWhiteBalance.
        IconListPreference iPreference = (IconListPreference) PreferenceGroupMap.findPreference("key_camera_whitebalance");
        if (iPreference != null && supportedOptions(iPreference, CameraSettingModel.instance().getSupportedWhiteBalance())) {
            buildWhiteBalance(iPreference);
            preferenceMap.put(iPreference.getKey(), iPreference);
        }
        preference = PreferenceGroupMap.findPreference("key_camera_sharpness");
        if (preference != null) {
            buildSharpness(preference);
            preferenceMap.put(preference.getKey(), preference);
        }

    }

    /**
     * 设置闪光灯选中的值.
     * @param key the preference key
     * @param isEnterMode   the current mode
     * @param parameters the current camera's parameters
     * @return true if update preference success,else return false
     */
    public boolean changeFlashItem(String key, boolean isEnterMode, CameraParameters parameters) {

        if (parameters == null) {
            return false;
        }

        // Only this exact key string triggers the flash rebuild; any other key falls through and
        // still returns true.
        if (key.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
            IconListPreference preference = (IconListPreference) PreferenceGroupMap.findPreference("key_camera_flashmode");
            List<String> supportedFlashModes = null;
            // supportedFlashModes stays null when the preference is missing, so supportedOptions
            // returns false before it would touch a null preference.
            if (preference != null) {
                supportedFlashModes = parameters.getSupportedFlashModes();
                if (supportedFlashModes != null) {
                    GLogger.i("PreferenceGroupMap", "supportFlashModes = " + supportedFlashModes.toString() + "isEnterMode = " + isEnterMode);
                }
                // In enter mode "on" and "auto" are removed before filtering, leaving only the
                // remaining modes selectable.
                if (isEnterMode) {
                    if (supportedFlashModes != null) {
                        supportedFlashModes.remove("on");
                        supportedFlashModes.remove("auto");
                    }
                }
            }
            //to check whether the device support flash.
            if (supportedOptions(preference, supportedFlashModes)) {
                preferenceMap.put(preference.getKey(), preference);
            } else if (preference != null) {
                preferenceMap.remove(preference.getKey());
            }
        }

        return true;
    }

    private boolean supportedOptions(ListPreference pref, List<String> supportedOptions) {
        // A list with zero or one option offers no choice, so it counts as unsupported. Filtering
        // then runs, and the preference is kept only if more than one entry survives, with its
        // selection reset if it was filtered out.
        if (supportedOptions == null || supportedOptions.size() <= 1) return false;
        pref.filterUnsupported(supportedOptions);
        if (pref.getEntries().length > 1) {
            resetIfInvalid(pref);
            return true;
        } else {
            return false;
        }
    }

    /**
     *  return the ListPreference by the given key.
     * @param key the given preference key
     * @return  the ListPreference instance matching the given key
     */
    public ListPreference findPreference(String key) {
        // Returns null for any key not registered by the last init or changeFlashItem.
        return preferenceMap.get(key);
    }

    /**
     * Reload all preference values.
     */
    public void reloadAllValue() {
        // Iterates only registered preferences; disabled ones that were stored are reloaded too.
        for (Map.Entry<String, ListPreference> entry : preferenceMap.entrySet()) {
            reloadValue(entry.getValue());
        }
    }

    /**
     * Reload the ListPreference current value(index) .
     * @param preference the ListPreference which will be reloaded
     */
    private void reloadValue(ListPreference preference) {
        if (preference != null) {
            preference.reloadValue();
        }
    }

    /**
     * Reload preference's current value with the given key.
     * @param key   preference key
     */
    public void reloadValue(String key) {
        // A missing key yields null, which reloadValue(ListPreference) ignores.
        ListPreference pref = preferenceMap.get(key);
        reloadValue(pref);
    }

    /**
     * Reload preference's current value of the given keys.
     * @param keys  the given preference keys that will be reloaded
     */
    public void reloadValue(String[] keys) {
        // The array itself must not be null, but unknown keys inside it are skipped.
        for (String key : keys) {
            reloadValue(key);
        }
    }

    /**
     * 获取是否支持对焦功能
     *@return true if support focusMode.
     */
    public boolean isFocusModeSupported() {
        // Focus counts as supported only if init found more than one usable focus mode.
        ListPreference preference = findPreference("key_camera_focusmode");
        return preference != null;
    }

    /**
     * reset the current value to the first one if the current value isn't supported.
     * @param pref the preference whose current value is invalid
     */
    private static void resetIfInvalid(ListPreference pref) {
        // Set the value to the first entry if it is invalid.
        int index = pref.findIndexOfValue(pref.getValue());
        // An index of -1 means the stored value is not among the entry values, so the first entry
        // is selected instead.
        if (index == -1) {
            pref.setValueIndex(0);
        }
    }

    /**
     * Reverses in place by swapping element i with element length-1-i for the first half; for odd
     * lengths the middle element stays put.
     */
    private static void reverse(Object[] list) {
        int length = list.length;
        if (length < 2) return;
        Object temp;
        for (int i = 0, j = length / 2; i < j; i++) {
            temp = list[i];
            int opp = length - i - 1;
            list[i] = list[opp];
            list[opp] = temp;
        }
    }


    /**
     * build the exposure compensation ListPreference using the parameters of current CameraSettingModel.
     * @param preference the exposure ListPreference that needed to be filled with entries and entry values.
     */
    private void buildExposureCompensation(ListPreference preference) {
        CameraSettingModel setting = CameraSettingModel.instance();
        int max = setting.getMaxExposureCompensation();
        int min = setting.getMinExposureCompensation();
        // A range of zero at both ends means no compensation, so the preference is disabled with
        // its entries left as they were, though init still registers it.
        if (max == 0 && min == 0) {
            preference.setEnable(false);
            return;
        }
        preference.setDefault(String.valueOf(setting.getCurrExposure()));
        float step = setting.getExposureCompensationStep();

        // The index range is scaled by the step into whole display units. Example: min -4, max 4,
        // step 0.5 gives min -2 and max 2, so five entries.
        min = (int) Math.ceil(min * step);
        max = (int) Math.floor(max * step);
        String[] entries = new String[max - min + 1];
        String[] entryValues = new String[max - min + 1];
        // Each item is written at index max-i, so the highest value lands first. With the example
        // above, entries become "+2","+1","0","-1","-2", and on non-Meizu devices values become
        // "4","2","0","-2","-4" (round(i/step)).
        for (int i = min; i <= max; i++) {
            if (GAdapter.IS_MEIZU_DEVICE){
                // On Meizu devices the value stored is the display number itself rather than the
                // converted index.
                entryValues[max - i] = Integer.toString(i);
            }else{
                entryValues[max - i] = Integer.toString(Math.round(i / step));
            }
            StringBuilder builder = new StringBuilder();
            if (i > 0) builder.append('+');
            entries[max - i] = builder.append(i).toString();
        }
        // Reversing both arrays together yields ascending order ("-2" to "+2") while keeping
        // entries and values aligned.
        reverse(entries);
        reverse(entryValues);
        preference.setEntries(entries);
        preference.setEntryValues(entryValues);
    }

    /**
     * build the isoListPreference using the parameters of current CameraSettingModel.
     * @param preference the isoPreference.
     */
    private void buildIso(ListPreference preference) {
        CameraSettingModel setting = CameraSettingModel.instance();

        if (!setting.isSupportISO()) {
            preference.setEnable(false);
            return;
        }
        int un = -1;
        preference.setDefault(setting.getCurrISO());
        String[] des = setting.getIsoSupported();
        LinkedList<String> entries = new LinkedList<>();
        LinkedList<String> entryValues = new LinkedList<>();
        for (int i = 0; i < des.length; i++) {
            String item = des[i].toLowerCase(Locale.ENGLISH);
            // Only the first item containing "hjr" or "de" after position 0 is skipped and its
            // position kept in un. Once un is set, later matches fall to the else branch and are
            // added. A match at position 0 does not count.
            if (un < 0 && item.indexOf("hjr") > 0 || un < 0 && item.indexOf("de") > 0) {
                un = i;
            } else {
                // The label drops "iso" and "-" from the lowercased name while the value keeps the
                // original, e.g. "ISO-100" shows as "100" with value "ISO-100".
                entries.add(item.replace("iso", "").replace("-", ""));
                entryValues.add(des[i]);
            }
        }
        CharSequence[] entriesCharSequence = entries.toArray(new CharSequence[entries.size()]);
        String[] entryValuesCharSequence = entryValues.toArray(new String[entryValues.size()]);
        preference.setEntries(entriesCharSequence);
        preference.setEntryValues(entryValuesCharSequence);
        // The current ISO set as default may not be among the listed values, so the first entry is
        // selected in that case.
        resetIfInvalid(preference);
    }

    // Fill the picture size entries and entry values from the valid picture sizes.
    private void buildPictureSize(ListPreference picZoomPreference, List<CameraSettings.PicSizeInfo> picSizeInfos) {

        // init already rejects an empty list, so this guard only matters for other callers.
        if (picSizeInfos.size() <= 0) {
            picZoomPreference.setEnable(false);
            return;
        }

        List<String> mPZEntries = new ArrayList<>();
        List<String> mPZEntryValues = new ArrayList<>();

        for (CameraSettings.PicSizeInfo picSizeInfo : picSizeInfos) {

            GLogger.i("Test", "info = " + picSizeInfo.getPicSize().height + "/" + picSizeInfo.getPicSize().width + "/ " + picSizeInfo.getIsValid());

            // Sizes not marked valid are left out, so entries and values stay aligned one-to-one.
            if (picSizeInfo.getIsValid()) {

                String pictureRatio = convertPictureRadioToString(picSizeInfo.getPictureRatio());

                String picPix;
                int picPixUnit = PgCameraApplication.getAppContext().getResources().getInteger(R.integer.picture_size_unit);
                // The pixel count is shown scaled by the resource unit only when that unit lies in
                // 2..10000, otherwise as the raw count. For example, with a unit of 1000000,
                // 12000000 becomes "12" and 8300000 becomes "8.3".
                if (picPixUnit >= 2 && picPixUnit <= 10000) {
                    float value = (float) (picSizeInfo.getPicPix()) / picPixUnit;
                    // Locale.ENGLISH guarantees a '.' separator, which the ".0" trim below depends
                    // on.
                    picPix = String.format(Locale.ENGLISH, "%.1f", value);
                    if (picPix.endsWith(".0")) {
                        picPix = picPix.substring(0, picPix.length() - 2);
                    }
                } else {
                    picPix = String.valueOf(picSizeInfo.getPicPix());
                }


                // The description format takes the pixel text first and the ratio text second.
                String des = String.format(PgCameraApplication.getAppContext()
                        .getString(R.string.picturesize_description), picPix, pictureRatio);

                Size size = picSizeInfo.getPicSize();
                // The value uses width x height, e.g. "4000x3000", while the log line above prints
                // height first.
                String desValue = size.width + "x" + size.height;

                mPZEntries.add(des);
                mPZEntryValues.add(desValue);
            }
        }

        String[] strings = mPZEntries.toArray(new String[mPZEntries.size()]);
        GLogger.i("Test", "Array = " + Arrays.toString(strings));
        picZoomPreference.setEntries(strings);
        picZoomPreference.setEntryValues(mPZEntryValues.toArray(new String[mPZEntryValues.size()]));

    }

    private String convertPictureRadioToString(CameraSettings.PictureRatio ratio) {
        if (ratio == CameraSettings.PictureRatio.RATIO_16X9) {
            return "(16:9)";
        } else if (ratio == CameraSettings.PictureRatio.RATIO_16X10) {
            return "(16:10)";
        } else if (ratio == CameraSettings.PictureRatio.RATIO_5X3) {
            return "(5:3)";
        } else if (ratio == CameraSettings.PictureRatio.RATIO_3X2) {
            return "(3:2)";
        } else if (ratio == CameraSettings.PictureRatio.RATIO_1X1) {
            return "(1:1)";
        }
        // Any ratio not matched above, including null, is shown as 4:3.
        return "(4:3)";

    }

    // fill the mSharpnessPreference entries and entry values
    private void buildSharpness(ListPreference mSharpnessPreference) {
        CameraSettingModel setting = CameraSettingModel.instance();
        if (!setting.isSharpnessSupported()) {
            mSharpnessPreference.setEnable(false);
            return;
        }

        // The current sharpness becomes the default; resetIfInvalid below replaces it with the
        // first entry when it is not in the list.
        mSharpnessPreference.setDefault(setting.getSharpness());
        String[] des = setting.getSupportedSharpness();
        CharSequence[] entries = new CharSequence[des.length];
        String[] entriesValues = new String[des.length];

        for (int i = 0; i < des.length; i++) {

            // Only the displayed label is uppercased; the stored value keeps the camera's original
            // spelling.
            entries[i] = des[i].toUpperCase(Locale.ENGLISH);
            entriesValues[i] = des[i];

        }

        mSharpnessPreference.setEntries(entries);
        mSharpnessPreference.setEntryValues(entriesValues);
        resetIfInvalid(mSharpnessPreference);
    }

    /**
     * build the IconListPreference whitebalance, its entries are from the supportedwhitebalance of the current camera,which
     * are matched with their own icons.
     * @param iPreference the IconListPreference whitebalance
     */
    private void buildWhiteBalance(IconListPreference iPreference) {
        CameraSettingModel setting = CameraSettingModel.instance();
        if (!setting.isWhiteBalanceSupported()) {
            iPreference.setEnable(false);
            return;
        }
        setting.getSupportedWhiteBalance();

        // Only these eight modes are kept, even if the camera reports others, because each kept
        // entry needs a matching icon in the existing list.
        Set<String> supported = new HashSet<>();
        supported.add("auto");
        supported.add("cloudy-daylight");
        supported.add("daylight");
        supported.add("fluorescent");
        supported.add("incandescent");
        supported.add("shade");
        supported.add("twilight");
        supported.add("warm-fluorescent");

        Object[] oldEntries = iPreference.getEntries();
        String[] oldValues = iPreference.getEntryValues();
        int[] oldIcons = iPreference.getIconIds();
        LinkedList<Object> newEntires = new LinkedList<>();
        LinkedList<String> newValues = new LinkedList<>();
        LinkedList<Integer> newIcons = new LinkedList<>();
        // Entries, values and icons are filtered by the same index, so the existing arrays must be
        // at least as long as the values array, and their order is preserved.
        for (int index = 0; index < oldValues.length; index++) {
            if (supported.contains(oldValues[index])) {
                newEntires.add(oldEntries[index]);
                newValues.add(oldValues[index]);
                newIcons.add(oldIcons[index]);
            }
        }
        iPreference.setEntries(newEntires.toArray(new Object[newEntires.size()]));
        iPreference.setEntryValues(newValues.toArray(new String[newValues.size()]));
        int[] iconIds = new int[newIcons.size()];
        for (int index = 0; index < newIcons.size(); index++) {
            iconIds[index] = newIcons.get(index);
        }
        iPreference.setIconIds(iconIds);

        // If the previously selected mode was dropped here, the first remaining mode becomes
        // selected.
        resetIfInvalid(iPreference);
    }

}
