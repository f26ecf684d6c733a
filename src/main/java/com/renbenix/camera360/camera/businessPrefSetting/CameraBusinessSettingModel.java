/*
 * Keeps the camera app's business-level settings as typed getters and setters over one
 * PGCameraPreferences instance, where each method ties a fixed key to a default value. One shared
 * instance is reached through instance(), and setInstance can replace it. Most setters only call a
 * put method, and commitAllChange is the one place here that calls the wrapper's commit. The
 * personal-center badge bits, the unread feedback count and the picture-edit compatibility state
 * live instead in SharedPreferences files opened in multi-process mode. The class also backs up
 * the picture-size preference per camera id, and it picks a per-device preview rule from remotely
 * fetched JSON.
 */
package com.renbenix.camera360.camera.businessPrefSetting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.adapter.FillInColorAdapter;
import com.renbenix.camera360.camera.event.OnMyCenterNewMsgEvent;
import com.renbenix.camera360.lib.camera.event.TurnOnOffTimerEvent;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.PreferenceGroup;
import com.renbenix.camera360.push.utils.SystemUtil;
import com.renbenix.camera360.scenetemplate.SceneTemplateUtil;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class CameraBusinessSettingModel {

    /**
     * Bit flags for the personal-center badge. Each is a distinct power of two, so
     * addNewFlagInMyCenter can OR them into one stored int and every combination can still be read
     * apart. For example, NEW_MSG | CLOUD_ALBUM = 1 | 4 = 5.
     */
    public static final int  MY_CENTER_NEW_MSG_FLAG        = 1;
    public static final int  MY_CENTER_NEW_FEED_BACK_FLAG  = 2;
    public static final int  MY_CENTER_CLOUD_ALBUM_FLAG    = 4;
    public static final int  MY_CENTER_NEW_ORDER_FLAG      = 8;
    /**
     * GPU tier values stored by setLevelForGPU. Here lower numbers mean higher tiers, and
     * getGPUlevel falls back to MIDDLE_LEVEL_GPU when nothing has been stored.
     */
    public static final int  HIGH_LEVEL_GPU                = 1;
    public static final int  MIDDLE_LEVEL_GPU              = 2;
    public static final int  LOW_LEVEL_GPU                 = 3;

    /**
     * The constant names are what get persisted: setSoundKeyMode stores String.valueOf(value),
     * e.g. "ZOOM", and getSoundKeyMode returns that string with "SHOT" as its default. Renaming a
     * constant therefore leaves stored values unmatched.
     */
    public static enum SoundKeyMode {
        SHOT, ZOOM, NONE
    }

    /**
     * Stored by name under key_should_show_home. getShouldShowHome treats only the exact string
     * "ON" as true.
     */
    public static enum HomeKeyMode {
        ON, OFF
    }

    /**
     * In this class it is only read, as a name string defaulting to "BEAUTY", by getHomeBtnMode.
     */
    public static enum HomeBtnMode {
        BEAUTY, LIGHT
    }

    /**
     * Kept as a string because the JPEG quality setting is stored as text; getPicQuality parses
     * it.
     */
    private static final String DEFAULT_JPEG_QUALITY       = "90";
    /**
     * Several on/off settings are stored as strings. getBooleanFromString maps only PREF_ON to
     * true, so PREF_NONE, PREF_OFF, null or any other text all read as false, and a PREF_NONE
     * default means off.
     */
    private static final String PREF_NONE                  = "none";
    private static final String PREF_ON                    = "on";
    private static final String PREF_OFF                   = "off";
    /**
     * Values of the auto-save mode settings. getPicAutoSaveState and getSelifAutoSaveState return
     * true only when the stored string equals SAVE_MODE_AUTO.
     */
    public static final String  SAVE_MODE_AUTO             = "auto";
    public static final String  SAVE_MODE_CONFIRM          = "confirmsave";
    /**
     * Backing store for almost every setting here, set once in the constructor from
     * PGCameraPreferences.get().
     */
    private PGCameraPreferences preferences                = null;
    /**
     * The multi-process "multi_pref" file that holds the picture-edit compatibility state. It
     * starts null and is opened lazily by getPicEditCompatibilityMode or
     * setPicEditCompatibilityModeFailedCount. setPicEditCompatibilityMode writes to it only after
     * one of those has opened it.
     */
    private SharedPreferences   multiPref                  = null;
    /**
     * Device-specific preview rule chosen by initUnSupportStopPreviewParam. It stays null until a
     * matching entry is found, and getCameraAdapt returns it as it is.
     */
    private CameraUnSupportPreviewAdapt mCameraPreviewAdapter;

    /**
     * Created eagerly when the class is initialized, so the constructor's
     * PGCameraPreferences.get() call runs at that point.
     */
    private static CameraBusinessSettingModel CAMERA_SETTING_MODEL = new CameraBusinessSettingModel();

    public static CameraBusinessSettingModel instance() {
        return CAMERA_SETTING_MODEL;
    }

    /**
     * Replaces the shared instance for every later instance() call and returns the same object, so
     * a caller can assign it and use it in one step.
     */
    public static CameraBusinessSettingModel setInstance(CameraBusinessSettingModel model) {
        CAMERA_SETTING_MODEL = model;
        return model;
    }

    private String getStringFromBoolean(boolean value) {
        return value ? PREF_ON : PREF_OFF;
    }

    /**
     * A strict match against "on". A null value gives false rather than throwing, because equals
     * is called on the constant.
     */
    private boolean getBooleanFromString(String value) {
        return PREF_ON.equals(value);
    }

    public CameraBusinessSettingModel() {
        preferences = PGCameraPreferences.get();
    }

    /** 备份当前相机的照片尺寸设置 */
    public static void backupCameraSettings() {
        // Copies the current picture-size list preference into a separate SharedPreferences file
        // named after the current camera id, e.g. "camera_pref_backup_1" for camera 1, so each
        // camera keeps its own backup. Nothing is written when there is no app context or when the
        // preference is missing or disabled.
        Context context = PgCameraApplication.getAppContext();
        if (context != null) {
            ListPreference preference = PreferenceGroup.get().findPreference("key_camera_picture_size");
            if (preference != null && preference.isEnabled()) {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "camera_pref_backup_" + CameraSettingModel.instance().getCameraId(), 0).edit();
                // Entries are joined with ';' and the trailing separator is removed afterwards, so
                // entries "A" and "B" become "A;B". Entry values are joined the same way below, so
                // position i lines up across both strings.
                StringBuilder entryBuilder = new StringBuilder();
                for (CharSequence entry : preference.getEntries()) {
                    entryBuilder.append((String) entry);
                    entryBuilder.append(";");
                }
                entryBuilder.deleteCharAt(entryBuilder.lastIndexOf(";"));
                editor.putString("BACK_UP_PICTURE_SIZE_ENTRY", entryBuilder.toString());
                StringBuilder valueBuilder = new StringBuilder();
                for (CharSequence entryValue : preference.getEntryValues()) {
                    valueBuilder.append((String) entryValue);
                    valueBuilder.append(";");
                }
                valueBuilder.deleteCharAt(valueBuilder.lastIndexOf(";"));
                editor.putString("BACK_UP_PICTURE_SIZE_ENTRY_VALUE", valueBuilder.toString());
                // The selected value, title and enabled flag are saved next to the lists. apply()
                // writes everything to disk asynchronously.
                editor.putString("BACK_UP_PICTURE_SIZE_VALUE", preference.getValue());
                editor.putString("BACK_UP_PICTURE_SIZE_TITLE", preference.getTitle());
                editor.putBoolean("BACK_UP_PICTURE_SIZE_ENABLE", preference.isEnabled());
                editor.apply();
            }
        }
    }

    /**
     * Setters in this class only call put methods on preferences; this is the one method here that
     * calls its commit.
     */
    public void commitAllChange() {
        preferences.commit();
    }

    public void putInt(String key, int value) {
        preferences.putInt(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.putLong(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setCameraMode(String value) {
        // The outgoing mode is remembered as the previous mode unless it is the one id excluded
        // below. For example, switching A→X (X excluded) stores pre=A; then switching X→B leaves
        // pre=A, so getPreCameraMode still points to A rather than X.
        String old = getCameraMode();
        if (!old.equals("7b3b6b04486f12d95690f533f5253a74")) {
            preferences.putString("pref_camera_pre_mode_key", old);
        }
        preferences.putString("pref_camera_mode_key", value);
    }

    public String getPreCameraMode() {
        // This getter and getCameraMode share the same default id, so before any setCameraMode
        // call the current and previous modes are equal.
        return preferences.getString("pref_camera_pre_mode_key", "c205e3582b514d6fb5c21a953e1e901e");
    }

    public String getCameraMode() {
        return preferences.getString("pref_camera_mode_key", "c205e3582b514d6fb5c21a953e1e901e");
    }

    public boolean IsShowTipsForSamsungS5360() {
        return preferences.getBoolean("tips_for_samsung_s5360", true);
    }

    public void setIsShowTipsForSamsungS5360(boolean value) {
        preferences.putBoolean("tips_for_samsung_s5360", value);

    }

    /**
     * 获取联网更新商城信息时间
     */
    public long getLastEffectShopUpdateTime() {
        // Returns 0 until setLastEffectShopUpdateTime has stored a time.
        return preferences.getLong("key_last_effect_shop_update_time", 0);
    }

    /**
     * 保存联网更新商城信息时间
     */
    public void setLastEffectShopUpdateTime(long millis) {
        preferences.putLong("key_last_effect_shop_update_time", millis);
    }

    public void setIsEnableQRTips(boolean value) {
        preferences.putBoolean("key_enable_qr_tips", value);
    }

    public boolean getIsEnableQRTips() {
        return preferences.getBoolean("key_enable_qr_tips", true);
    }

    public int getVersionCode() {
        // A result of -1 means no version code has been recorded; getCheckUpdateNewVersionCode
        // uses the same sentinel.
        return preferences.getInt("key_version_code", -1);
    }

    public void setVersionCode(int value) {
        preferences.putInt("key_version_code", value);
    }

    public void setUpdatePicGroupDataTime(String value) {
        preferences.putString("update_pic_group_data_time", value);
    }

    public String getUpdatePicGroupDataTime() {
        // The time is kept as a string and defaults to "0".
        return preferences.getString("update_pic_group_data_time", "0");
    }

    public int getCheckUpdateNewVersionCode() {
        return preferences.getInt("key_check_update_new", -1);
    }

    public void setCheckUpdateNewVersionCode(int value) {
        preferences.putInt("key_check_update_new", value);
    }

    public boolean getIsChangedPicDesciribe() {
        return preferences.getBoolean("is_changed_pic_describe", false);
    }

    public void setIsChangedPicDesciribe(boolean value) {
        preferences.putBoolean("is_changed_pic_describe", value);
    }

    public boolean getOptionCameraShowRenderTips() {
        return preferences.getBoolean("key_option_camera_show_tips", true);
    }

    public void setOptionCameraShowRenderTips(boolean enable) {
        preferences.putBoolean("key_option_camera_show_tips", enable);
    }

    public float getMinSensorValue() {
        // Returns 0.2 until setMinSensorValue stores another float.
        float defaultVal = 0.2f;
        return preferences.getFloat("pref_key_min_sensor_value", defaultVal);
    }

    public void setMinSensorValue(float value) {
        preferences.putFloat("pref_key_min_sensor_value", value);
    }

    public long getLastSceneUpdateTime() {
        // A result of 0 means no scene update time has been recorded.
        return preferences.getLong("pref_last_scene_update_time_key", 0l);
    }

    public void setLastSceneUpdateTime(long value) {
        preferences.putLong("pref_last_scene_update_time_key", value);
    }

    public String getLastSceneTemplateId() {
        // Falls back to the id "default" when none has been saved.
        return preferences.getString("pref_last_scene_template_id_key", "default");
    }

    public void setLastSceneTamplateId(String value) {
        preferences.putString("pref_last_scene_template_id_key", value);
    }

    public String getLastSceneTemplatePath() {
        // The default points to a bundled template file under
        // SceneTemplateUtil.LOCAL_TEMPLATE_PATH and pairs with the default parameter string in
        // getLastSceneTemplateParam.
        return preferences.getString("pref_last_scene_template_path_key",
                SceneTemplateUtil.LOCAL_TEMPLATE_PATH + File.separator + "20121218145945.png");
    }

    public void setLastSceneTemplatePath(String value) {
        preferences.putString("pref_last_scene_template_path_key", value);
    }

    public String getLastSceneTemplateParam() {
        // The default is a ';'-separated list of key=value entries describing the default template
        // layout. setLastSceneTemplateParam stores replacements in the same text form.
        return preferences
                .getString("pref_last_scene_template_param_key", "type=0;cutscale=512:371;cutdirect=5;pos=126,40,634,40,634,409,125,409;effect=sketch_class,4;rotate=1");
    }

    public void setLastSceneTemplateParam(String value) {
        preferences.putString("pref_last_scene_template_param_key", value);
    }

    public boolean isAntiShakeOn() {
        return false;
    }

    public void setAntiShake(boolean value) {
        preferences.putBoolean("pref_camera_debounce_key", value);
    }

    public boolean getIsIgnoreXiaomiFlashBlackProblem() {
        return preferences.getBoolean("ignore_xiaomi_flash_black", false);
    }

    public void setIsIgnoreXiaomiFlashBlackProblem(boolean value) {
        preferences.putBoolean("ignore_xiaomi_flash_black", value);
    }

    public boolean isFirstEnterIdPhoto() {
        // Defaults to true, so reads report a first entry until setIsFirstEnterIdPhoto(false) is
        // stored.
        return preferences.getBoolean("key_first_enter_id_photo", true);
    }

    public void setIsFirstEnterIdPhoto(boolean isFirstEnter) {
        preferences.putBoolean("key_first_enter_id_photo", isFirstEnter);
    }

    public boolean getClickTimerTipsVisibility() {
        return preferences.getBoolean("pref_first_click_timer_key", true);
    }

    public void setClickTimerTipsVisibility(boolean value) {
        preferences.putBoolean("pref_first_click_timer_key", value);
    }

    public String getSoundKeyMode() {
        return preferences.getString("pref_camera_volumekeys_key", String.valueOf(SoundKeyMode.SHOT));
    }

    public void setSoundKeyMode(Enum<SoundKeyMode> value) {
        // String.valueOf stores the constant's name. A null argument is stored as the text "null",
        // which getSoundKeyMode then returns.
        preferences.putString("pref_camera_volumekeys_key", String.valueOf(value));
    }

    public String getHomeBtnMode(){
        return preferences.getString("key_home_btn_mode", String.valueOf(HomeBtnMode.BEAUTY));
    }

    public boolean getShouldShowHome() {
        // Reads a string, not a boolean: anything other than "ON", including "OFF", reads as
        // hidden, and an unset key reads as shown.
        return preferences.getString("key_should_show_home", String.valueOf(HomeKeyMode.ON))
                .equals(String.valueOf(HomeKeyMode.ON));
    }

    public void setShouldShowHome(boolean show) {
        preferences.putString("key_should_show_home",
                show ? String.valueOf(HomeKeyMode.ON) : String.valueOf(HomeKeyMode.OFF));
    }

    /**
     * Maps a countdown value back to a 1-based position in Util.COUNT_DOWN_TIME, where 0 means off
     * or not found. For example, if timeout equals COUNT_DOWN_TIME[1], the loop stops at i=1 and
     * returns 2. A null array also gives 0.
     */
    public int getTimerIndex(int timeout) {
        final int[] countDownTimes = Util.COUNT_DOWN_TIME;
        int index = 0;
        if (countDownTimes != null) {
            for (int i = 0; i < countDownTimes.length; i++) {
                if (countDownTimes[i] == timeout) {
                    index = i + 1;
                    break;
                }
            }
        }
        return index;
    }

    public void setTimerIndex(int index) {
        // Works as the inverse of getTimerIndex. Out-of-range indices are first reset to 0, which
        // stores 0; an index n in 1..3 stores COUNT_DOWN_TIME[n-1], e.g. 2 stores
        // COUNT_DOWN_TIME[1]. Index 3 therefore needs the array to hold at least three entries.
        if (index < 0 || index > 3) {
            index = 0;
        }
        if (index == 0) {
            preferences.putInt("pref_camera_timer_value", 0);
        } else {
            preferences.putInt("pref_camera_timer_value", Util.COUNT_DOWN_TIME[index - 1]);
        }

    }

    public void setTimerValueLimit(int value){
        // Writes the raw countdown value under the same key as setTimerIndex, without the index
        // mapping or the range check. getTimerShotLimit reads it back, with 0 as its default.
        preferences.putInt("pref_camera_timer_value", value);
    }

    public void setTimerSwitchState(boolean isOn){
        // The value is written before the event is posted, so subscribers that call
        // getTimerSwitchState while handling the event see the new state.
        preferences.putBoolean("pref_camera_timer_key", isOn);
        PGEventBus.getInstance().post(new TurnOnOffTimerEvent(isOn));
    }

    public  int getTimerShotLimit(){
        return preferences.getInt("pref_camera_timer_value", 0);
    }

    public boolean getTimerSwitchState(){
        return preferences.getBoolean("pref_camera_timer_key", false);
    }

    public void setSonyTimerIndex(int index) {
        // A second, independent timer whose index, value and switch use their own keys. Its value
        // defaults to 3 rather than 0.
        preferences.putInt("pref_sony_camera_timer_index_key", index);
    }

    public int getSonyTimerIndex() {
        return preferences.getInt("pref_sony_camera_timer_index_key", 0);
    }

    public void setSonyTimerValueLimit(int value){
        preferences.putInt("pref_sony_camera_timer_value", value);
    }

    public void setSonyTimerSwitchState(boolean isOn){
        preferences.putBoolean("pref_sony_camera_timer_key", isOn);
        // Posts the same TurnOnOffTimerEvent type as setTimerSwitchState, built from isOn alone,
        // so the event does not say which of the two timers changed.
        PGEventBus.getInstance().post(new TurnOnOffTimerEvent(isOn));
    }

    public  int getSonyTimerShotLimit(){
        return preferences.getInt("pref_sony_camera_timer_value", 3);
    }

    public boolean getSonyTimerSwitchState(){
        return preferences.getBoolean("pref_sony_camera_timer_key", false);
    }

    public void setNeedShowTouchShotTips(boolean needShowTips){
        // Writes the flag that getIsNeedShowTouchShotTips reads. That getter defaults to true, so
        // the tip shows until false is stored.
        preferences.putBoolean("key_camera_need_show_touch_shot_tip", needShowTips);
    }

    public void setTouchScreenTakePicState(boolean isOn){
        preferences.putBoolean("key_camera_touch_shot_enable", isOn);
    }

    public boolean getTouchScreenTakePic(){
        return preferences.getBoolean("key_camera_touch_shot_enable",false);
    }

    public boolean getSoundState() {
        // The shutter sound reads as off when it has never been set.
        return preferences.getBoolean("pref_camera_shotsound_key", false);
    }

    public void setSoundState(boolean value) {
        preferences.putBoolean("pref_camera_shotsound_key", value);
    }

    public int getHomeBackGround() {
        int defaultBgId = 0;
        return preferences.getInt("key_home_background", defaultBgId);
    }

    public void setHomeBackGroundId(int id) {
        preferences.putInt("key_home_background", id);
    }

    public int getHomeThemeTitle() {
        return preferences.getInt("key_home_theme_title", 0);
    }

    public void setHomeThemeTitle(int pos) {
        preferences.putInt("key_home_theme_title", pos);
    }

    public boolean isNeedShowUninstallHintToastCamera() {
        return preferences.getBoolean("key_need_show_uninstall_hint_toast_camera", true);
    }

    public void setNeedShowUninstallHintToastCamera(boolean value) {
        preferences.putBoolean("key_need_show_uninstall_hint_toast_camera", value);
    }

    public boolean isNeedShowUninstallHintToastEffect() {
        return preferences.getBoolean("key_need_show_uninstall_hint_toast_effect", true);
    }

    public void setNeedShowUninstallHintToastEffect(boolean value) {
        preferences.putBoolean("key_need_show_uninstall_hint_toast_effect", value);
    }

    public String getEffectOfColorShift() {
        String defaultValue = "C360_ShiftColor_Other_Red1";
        return preferences.getString("key_camera_saved_effect_color_shift_mode", defaultValue);
    }

    public void setEffectToColorShift(String effectKey) {
        preferences.putString("key_camera_saved_effect_color_shift_mode", effectKey);
    }

    public String getEffectOfSelfShoot() {
        String defaultValue = "C360_Skin_Other_Soft";
        return preferences.getString("key_camera_saved_effect_self_shoot_mode", defaultValue);
    }

    public void setEffectToSelfShoot(String effectKey) {
        preferences.putString("key_camera_saved_effect_self_shoot_mode", effectKey);
    }

    public String getEffectForEffectMode(String defaultValue) {
        // Unlike the colour-shift and self-shoot getters, which have fixed defaults, this one
        // takes the fallback effect key from the caller.
        return preferences.getString("key_camera_saved_effect_effect_mode", defaultValue);
    }

    public void setEffectForEffectMode(String effectKey) {
        preferences.putString("key_camera_saved_effect_effect_mode", effectKey);
    }

    public String getLastUsingSubEffect(String mainEffectKey, String defaultValue) {
        // The sub-effect choice is stored per main effect by appending the main key to a fixed
        // prefix; main key "X", for example, uses "key_camera_saved_effect_last_parent_effectX".
        // The caller supplies the default for a main effect that has never been stored.
        return preferences.getString("key_camera_saved_effect_last_parent_effect" + mainEffectKey, defaultValue);
    }

    public void setSubEffectForEffectMode(String mainEffectKey, String effectKey) {
        preferences.putString("key_camera_saved_effect_last_parent_effect" + mainEffectKey, effectKey);
    }

    public boolean isNewFlagInShop() {
        return preferences.getBoolean("key_new_flag_of_shop", false);
    }

    public void setNewFlagInShop(boolean result) {
        preferences.putBoolean("key_new_flag_of_shop", result);
    }

    /** 追加效果的提示 */
    public boolean getAddMoreEffectTipsVisibility() {
        return preferences.getBoolean("key_add_more_effect_tips", true);
    }

    public void setAddMoreEffectTipsVisibility(boolean value) {
        preferences.putBoolean("key_add_more_effect_tips", value);
    }

    public boolean isClothesToastShown() {
        return preferences.getBoolean("key_clothes_toast_shown", false);
    }

    public void setClothesToastShown(boolean shown) {
        preferences.putBoolean("key_clothes_toast_shown", shown);
    }

    public boolean isRenderRealEnable() {
        // Reads the string written by setRenderEnable, where only "on" counts and an unset key
        // means off. Unlike isRenderEnable, it does not check any device flag.
        return "on".equals(preferences.getString("pref_is_enable_render_key", "off"));
    }

    public boolean getRenderEasyCameraEnable() {
        return preferences.getBoolean("pref_enable_easy_camera_render_key", false);
    }

    public void setRenderEasyCameraEnable(boolean enable) {
        preferences.putBoolean("pref_enable_easy_camera_render_key", enable);
    }

    public void setIdPassportOpen(boolean open) {
        preferences.putBoolean("key_id_passport", open);
    }

    public boolean getIdPassportOpenState() {
        // Unlike most flags here, this one defaults to open (true).
        return preferences.getBoolean("key_id_passport", true);
    }

    public void setLevelForGPU(int glLevel) {
        preferences.putInt("key_level_gpu", glLevel);
    }

    public int getGPUlevel() {
        return preferences.getInt("key_level_gpu", MIDDLE_LEVEL_GPU);
    }

    public boolean getEffectUserPromptTipsOn() {
        return preferences.getBoolean("pref_camera_effect_user_prompt_on", true);
    }
    public void setEffectUserPromptTipsOn(boolean on) {
        preferences.putBoolean("pref_camera_effect_user_prompt_on", on);
    }

    public boolean getTiltShitTipsOn(){
        return preferences.getBoolean("pref_camera_tiltshift_on", true);
    }

    public void setTiltShitTipsOn(boolean tipsShow){
        preferences.putBoolean("pref_camera_tiltshift_on",tipsShow);
    }

    public void setLastSuccessUpdateCameraStoreTime() {
        // Stores the wall-clock time of the call itself and takes no argument.
        // getLastSuccessUpdateCameraStoreTime returns 0 before the first call.
        preferences.putLong("key_last_update_camera_store_time", System.currentTimeMillis());
    }

    public long getLastSuccessUpdateCameraStoreTime() {
        return preferences.getLong("key_last_update_camera_store_time", 0);
    }

    public int getRenderFrontPreviewAdjustDegree() {
        // The front and back render adjust degrees use separate keys and different defaults, 6
        // here and 7 for the back.
        int defaultValue = 6;
        return preferences.getInt("pref_key_render_front_preview_adjust_degree", defaultValue);
    }

    public void setRenderFrontPreviewAdjustDegree(int value) {
        preferences.putInt("pref_key_render_front_preview_adjust_degree", value);
    }

    public int getRenderBackPreviewAdjustDegree() {
        int defaultValue = 7;
        return preferences.getInt("pref_key_render_back_preview_adjust_degree", defaultValue);
    }

    public void setRenderBackPreviewAdjustDegree(int value) {
        preferences.putInt("pref_key_render_back_preview_adjust_degree", value);
    }

    /** 前置相机的预览是否需要校正 */
    public boolean getFrontRedress() {
        return preferences.getBoolean("pref_key_front_redress", false);
    }

    public void setFrontRedress(boolean value) {
        preferences.putBoolean("pref_key_front_redress", value);
    }

    /** 前置镜像画面吗 */
    public boolean getFrontRedressMirror() {
        return preferences.getBoolean("pref_key_front_mirror", false);
    }

    public void setFrontRedressMirror(boolean value) {
        preferences.putBoolean("pref_key_front_mirror", value);
    }

    /** 前置矫正的角度，0：正360度拍摄，初始值 1:90度旋转后的画面拍摄 2:180度旋转后的画面拍摄 3:270度旋转后的画面拍摄 */
    public int getFrontRedressDegree() {
        return preferences.getInt("pref_key_front_redress_degree", 0);
    }

    public void setFrontRedressDegree(int value) {
        preferences.putInt("pref_key_front_redress_degree", value);
    }

    /** 前置是否调整预览的SurfaceView的大小 */
    public void setFrontPreviewAdjust(boolean value) {
        preferences.putBoolean("pref_key_front_preview_adjust", value);
    }

    /** 前置调整预览画面的角度 */
    public int getFrontPreviewAdjustDegree() {
        int defaultValue = 90;
        // The front and back preview adjust degrees both default to 90 when unset.
        return preferences.getInt("pref_key_front_preview_adjust_degree", defaultValue);
    }

    public void setFrontPreviewAdjustDegree(int value) {
        preferences.putInt("pref_key_front_preview_adjust_degree", value);
    }

    /** 后置相机的预览是否需要校正 */
    public boolean getBackRedress() {
        return preferences.getBoolean("pref_key_back_redress", false);
    }

    public void setBackRedress(boolean value) {
        preferences.putBoolean("pref_key_back_redress", value);
    }

    /** 后置矫正的角度，0：正360度拍摄，初始值 1:90度旋转后的画面拍摄 2:180度旋转后的画面拍摄 3:270度旋转后的画面拍摄 */
    public int getBackRedressDegree() {
        return preferences.getInt("pref_key_back_redress_degree", 0);
    }

    public void setBackRedressDegree(int value) {
        preferences.putInt("pref_key_back_redress_degree", value);
    }

    /** 后置是否调整预览的SurfaceView的大小 */
    public void setBackPreviewAdjust(boolean value) {
        preferences.putBoolean("pref_key_back_preview_adjust", value);
    }

    /** 后置调整预览画面的角度 */
    public int getBackPreviewAdjustDegree() {
        int defaultValue = 90;
        return preferences.getInt("pref_key_back_preview_adjust_degree", defaultValue);
    }

    public void setBackPreviewAdjustDegree(int value) {
        preferences.putInt("pref_key_back_preview_adjust_degree", value);
    }

    public boolean isClickPreviewAdjustIcon() {
        // Both adjust-icon flags default to false, meaning the icon has not been clicked yet.
        return preferences.getBoolean("pref_key_preview_adjust_tips", false);
    }

    public void setClickPreviewAdjustIcon(boolean value) {
        preferences.putBoolean("pref_key_preview_adjust_tips", value);
    }

    public boolean isClickPictureAdjustIcon() {
        return preferences.getBoolean("pref_first_adjust_flag_key",false);
    }

    public void setClickPictureAdjustIcon(boolean value){
        preferences.putBoolean("pref_first_adjust_flag_key", value);
    }


    /**
     * Decides whether a network request should run. It returns 2 when the device locale differs
     * from the one cached under languageCounty, 1 when a request is due, and 0 when it should be
     * skipped. The value under requestTimeKey is either a failure count below 10 or a time written
     * by setNetworkRequestTime.
     */
    public int needRequest(String requestTimeKey, String languageCounty, long timerInterval) {
        boolean needRequest = true;
        // 语言地区变化时需要重新请求
        Locale locale = Locale.getDefault();
        // The key has the form language_country, e.g. "en_US". A locale that was never cached
        // compares against null and so also returns 2.
        String targetKey = locale.getLanguage() + '_' + locale.getCountry();
        String cacheKey = preferences.getString(languageCounty, null);
        if (!targetKey.equals(cacheKey)) {
            return 2;
        }

        // 时间间隔小于10s时直接请求
        if (timerInterval < 10 * 1000) {
            // Once the locale matches, intervals under 10 000 ms always return 1 without looking
            // at the stored value.
            return 1;
        }

        // 存储值小于10时为失败次数，否则为上次请求的时间
        long theCount = preferences.getLong(requestTimeKey, 1000L);
        // 距上次请求未超过时间间隔则不请求
        if (theCount >= 10 && Math.abs(System.currentTimeMillis() - theCount) <= timerInterval) {
            // Stored values of 10 or more are treated as times; a time within timerInterval of
            // now, in either direction because of Math.abs, skips the request. The default 1000
            // counts as a time far in the past, so an unwritten key gives 1. With timerInterval 60
            // 000: a time stored 5 000 ms ago gives 0, one stored 90 000 ms ago gives 1, and a
            // failure count of 2 gives 1.
            needRequest = false;
        } else {
            needRequest = true;
        }
        if (!needRequest) {
            return 0;
        }


        return 1;
    }

    /**
     * Records how a request turned out, for needRequest to use. On success it stores the current
     * time, which replaces any failure count, and it caches the current locale key so the locale
     * check in needRequest passes.
     */
    public void setNetworkRequestTime(String requestTimeKey, String languageCounty, boolean isSuccess) {
        //如果成功，则记录当前时间。
        if (isSuccess) {
            preferences.putLong(requestTimeKey, System.currentTimeMillis());
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage() + '_' + locale.getCountry();
            preferences.putString(languageCounty, language);
            return;
        }

        //失败次数叠加
        long theCount = preferences.getLong(requestTimeKey, 0L);
        //大于10说明存的是时间，重新计数
        if (theCount > 10) {
            // Reached when the stored value is a time from an earlier success or an earlier third
            // failure. Restarting at 0 makes the first failure after it store 1.
            theCount = 0;
        }
        theCount++;
        if (theCount >= 3) {
            // On the third consecutive failure the count is replaced by the current time, so
            // needRequest returns 0 until timerInterval has passed. For example, three failures in
            // a row store 1, then 2, then a time.
            preferences.putLong(requestTimeKey, System.currentTimeMillis());
            return;
        }
        preferences.putLong(requestTimeKey, theCount);
    }

    public boolean needForceRefresh() {
        return preferences.getBoolean("key_need_force_refresh", false);
    }

    public void setNeedForceRefresh(boolean value) {
        preferences.putBoolean("key_need_force_refresh", value);
    }

    public void setPreferredEffect(String cameraMode, String effect) {
        // The key is built per camera mode. An empty string means no effect has been set for that
        // mode.
        preferences.putString("key_preferred_effect_" + cameraMode, effect);
    }

    public String getPreferredEffect(String cameraMode) {
        return preferences.getString("key_preferred_effect_" + cameraMode, "");
    }

    public long getLastSuccessUpdateBusinessTime() {
        return preferences.getLong("key_last_upate_business_time", 0);
    }

    public void setLastSuccessUpdateBusinessTime() {
        // Stamps the current time. getLastSuccessUpdateBusinessTime returns 0 before the first
        // call.
        preferences.putLong("key_last_upate_business_time", System.currentTimeMillis());
    }

    public boolean getIsNeedShowTouchShotTips(){
        return preferences.getBoolean("key_camera_need_show_touch_shot_tip", true);
    }

    public boolean getAnimationEnable() {
        return preferences.getBoolean("key_enable_animation", false);
    }

    public void setAnimationEnable(boolean enable) {
        preferences.putBoolean("key_enable_animation", enable);
    }

    public void setNewCameraFlag() {
        // setNewCameraFlag and clearNewCameraFlag write the same key that hasNewCamera reads, and
        // that getter defaults to false.
        preferences.putBoolean("key_has_new_camera", true);
    }

    public void clearNewCameraFlag() {
        preferences.putBoolean("key_has_new_camera", false);
    }

    public boolean hasNewCamera() {
        return preferences.getBoolean("key_has_new_camera", false);
    }

    public void hideShowMoreCameraNewPoint() {
        preferences.putBoolean("more_camera_new_point", false);
    }

    public boolean isShowMoreCameraNewPoint() {
        return preferences.getBoolean("more_camera_new_point", false);
    }

    public void hideNewCameraFlag() {
        preferences.putBoolean("camera_mode_new_camera_flag", false);
    }

    public boolean isShowNewCameraFlag() {
        // Returns false when both SystemUtil.isZhCn() and GAdapter.canNotUseIDCamera() hold,
        // whatever flag is stored. Otherwise the flag shows until hideNewCameraFlag stores false.
        if (SystemUtil.isZhCn() && GAdapter.canNotUseIDCamera()) {
            return false;
        } else {
            return preferences.getBoolean("camera_mode_new_camera_flag", true);
        }
    }

    public boolean isFirstStartPreviewIDCamera() {
        return preferences.getBoolean("first_start_preview_idcamera", true);
    }

    public void setFirstStartIDCameraPreview(boolean isFirst) {
        preferences.putBoolean("first_start_preview_idcamera", isFirst);
    }

    /** 是否使用过高级参数 */
    public boolean hasUseAdvanceParameter() {
        return preferences.getBoolean("key_has_use_advance_parameter", false);
    }

    public void setHasUseAdvanceParameter(boolean value) {
        preferences.putBoolean("key_has_use_advance_parameter", value);
    }

    public boolean haveShowAdapterCameraPermissionDialog() {
        // Read-then-mark: the first call returns false and records true, and every later call
        // returns true. A false result can therefore serve as a one-time signal to show the
        // dialog.
        boolean result = preferences.getBoolean("key_show_camera_permission_dialog", false);
        if (!result) {
            preferences.putBoolean("key_show_camera_permission_dialog", true);
        }
        return result;
    }

    public boolean haveShowKitkatExtSdcardDialog() {
        // Uses the same one-shot pattern as haveShowAdapterCameraPermissionDialog, under its own
        // key.
        boolean result = preferences.getBoolean("key_show_kitkat_extcard_dialog", false);
        if (!result) {
            preferences.putBoolean("key_show_kitkat_extcard_dialog", true);
        }
        return result;
    }

    public boolean isFirstShowPictureSize() {
        return preferences.getBoolean("key_first_show_picture_size_dialog", true);
    }

    public void setFirstShowPictureSize(boolean isFirst) {
        preferences.putBoolean("key_first_show_picture_size_dialog", isFirst);
    }

    public boolean getFirstClickDiscus() {
        return preferences.getBoolean("pref_first_click_discuz_key", true);
    }

    public void setFirstClickDiscus(boolean value) {
        preferences.putBoolean("pref_first_click_discuz_key", value);
    }

    public boolean getFirstClickCloudBackup() {
        return preferences.getBoolean("pref_first_click_cld_bkp_key", true);
    }

    public boolean getFirstHideAlbumList() {
        return preferences.getBoolean("first_hide_album_list", true);
    }

    public void setFirstHideAlbumList(boolean clicked) {
        preferences.putBoolean("first_hide_album_list", clicked);
    }

    public String getHideAlbumList() {
        // The default is null, so callers must handle a list that has never been set.
        return preferences.getString("hide_album_list", null);
    }

    public void setHideAlbumList(String clicked) {
        preferences.putString("hide_album_list", clicked);
    }

    public long getFirstUploadPicInfoTime() {
        // A result of 0 means no first upload time has been recorded.
        return preferences.getLong("first_upload_pic_info_time", 0);
    }

    public void setFirstUploadPicInfoTime(long time) {
        preferences.putLong("first_upload_pic_info_time", time);
    }

    public long getFirstShowAdsTime() {
        return preferences.getLong("first_show_ads_time", 0);
    }

    public void setFirstShowAdsTime(long time) {
        preferences.putLong("first_show_ads_time", time);
    }


    /**
     * Badge bits live in the multi-process "process" SharedPreferences file rather than in
     * preferences. Opening the file with MODE_MULTI_PROCESS lets this read pick up values written
     * by another process. Returns 0 when there is no app context.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int getNewFlagInMyCenter() {
        Context context = PgCameraApplication.getAppContext();
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (null != sp) {
                return sp.getInt("key_new_flag_of_personal_center", 0);
            }
        }
        return 0;
    }

    /**
     * 去除在我的页面的角标
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void clearNewFlagInMyCenter() {
        // Resets every badge bit at once by storing 0. Unlike addNewFlagInMyCenter, it posts no
        // event.
        final Context context = PgCameraApplication.getAppContext();
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (null != sp) {
                sp.edit().putInt("key_new_flag_of_personal_center", 0).apply();
            }
        }
    }

    /**
     * Reads the current bits, then stores them ORed with flagType, so adding a flag that is
     * already set changes nothing. For example, stored 1 plus MY_CENTER_NEW_ORDER_FLAG gives 1 | 8
     * = 9. OnMyCenterNewMsgEvent is posted after apply() is queued.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void addNewFlagInMyCenter(int flagType) {
        final int result = getNewFlagInMyCenter();
        final Context context = PgCameraApplication.getAppContext();
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (null != sp) {
                sp.edit().putInt("key_new_flag_of_personal_center", (result | flagType)).apply();
                PGEventBus.getInstance().post(new OnMyCenterNewMsgEvent());
            }
        }
    }

    /**
     * Counts above 99 are reported as 99, so a stored 150 returns 99 while the stored value stays
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int getUnreadFeedbackCount() {
        Context context = PgCameraApplication.getAppContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (null != sp) {
                int count = sp.getInt("key_unread_feedback_count", 0);
                return count > 99 ? 99 : count;
            }
        }
        return 0;
    }

    /**
     * Stores the count as given; the cap of 99 is applied only when reading.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setUnreadFeedbackCount(final int count) {
        final Context context = PgCameraApplication.getAppContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("process", Context.MODE_MULTI_PROCESS);
            if (null != sp) {
                sp.edit().putInt("key_unread_feedback_count", count).apply();
            }
        }
    }

    /** 获取用户上次语言 */
    public String getPreferredLanguage() {
        // An empty string means no language has been saved.
        return preferences.getString("key_preferred_language", "");
    }

    /** 保存用户上次语言 */
    public void setPreferredLanguage(String lang) {
        preferences.putString("key_preferred_language", lang);
    }

    public int getPicQuality() {
        // Quality is kept as a string and parsed here. 100 is lowered to 95 and every other value
        // passes through, so the default "90" gives 90.
        int quality = Integer.parseInt(preferences.getString("pref_camera_jpegquality_key", DEFAULT_JPEG_QUALITY));
        return quality == 100 ? 95 : quality;
    }

    public String getPictureSavePath() {
        // The default comes from GAdapter.getSystemPhotoPath(), which is evaluated on every call,
        // even when a path is stored.
        return preferences.getString("pref_camera_save_path_key", GAdapter.getSystemPhotoPath());
    }

    public void setPictureSavePath(String value) {
        preferences.putString("pref_camera_save_path_key", value);
    }

    public boolean getTimeWaterMarkState() {
        // Unset watermark, sharpness, save-original and composition-line settings default to
        // PREF_NONE and read as false. GPS and front mirror default to PREF_ON and read as true.
        return getBooleanFromString(preferences.getString("pref_camera_timewatermake_key", PREF_NONE));
    }

    public boolean getGpsState() {
        return getBooleanFromString(preferences.getString("pref_camera_recordlocation_key", PREF_ON));
    }

    public boolean getSharpness() {
        return getBooleanFromString(preferences.getString("pref_camera_smartresolutionimprovement_key",
                PREF_NONE));
    }

    public void setSharpness(String value) {
        // Stores the raw string; getSharpness reads true only when it equals "on".
        preferences.putString("pref_camera_smartresolutionimprovement_key", value);
    }

    public boolean getFrontCameraMirrorState() {
        return getBooleanFromString(preferences.getString("pref_camera_frontmirror_key", PREF_ON));
    }

    public boolean getSaveOrgPicState() {
        return getBooleanFromString(preferences.getString("pref_camera_saveorg_key", PREF_NONE));
    }

    public void setRenderEnable(boolean enable){
        // Stores "on"/"off" text rather than a boolean. isRenderRealEnable and isRenderEnable both
        // read this key.
        preferences.putString("pref_is_enable_render_key", enable ? "on" : "off");
    }

    public void setRenderAbility(boolean ability) {
        preferences.putBoolean("pref_render_ability_key", ability);
    }

    public boolean isRenderEnable(){
        // True when the stored string is "on" or when the GAdapter device flag checked here is
        // set. On such a device rendering reads as enabled even after setRenderEnable(false).
        if("on".equals(preferences.getString("pref_is_enable_render_key", "off"))
                || GAdapter.IS_SAMSUNG_S5360){
            return true;
        }
        return false;
    }

    public boolean getPicAutoSaveState() {
        // Regular shots default to auto-save, while selfies default to SAVE_MODE_CONFIRM, so an
        // unset selfie setting reads as false.
        return preferences.getString("pref_camera_pictureautosavemode_key", SAVE_MODE_AUTO).equals(SAVE_MODE_AUTO);
    }

    public boolean getSelifAutoSaveState() {
        return preferences.getString("pref_selfie_pictureautosavemode_key",
                SAVE_MODE_CONFIRM).equals(SAVE_MODE_AUTO);
    }

    public boolean getBackSavePicture() {
        // Defaults to PREF_ON, so it reads true until another value is stored.
        return PREF_ON.equals(preferences.getString("pref_camera_back_save_key", PREF_ON));
    }

    public boolean getCompositionLineState() {
        return getBooleanFromString(preferences.getString("pref_camera_compositionline_key", PREF_NONE));
    }

    public String getCachedGeoLocation() {
        return preferences.getString("key_cached_geo_location", "");
    }

    public void setCachedGeoLocation(String location) {
        preferences.putString("key_cached_geo_location", location);
    }

    public void setPicEditCompatibilityMode(int mode) {
        // Only modes 0..2 are accepted. When multiPref is open, the write also sets the failure
        // counter to -1, which stops setPicEditCompatibilityModeFailedCount from counting further.
        // Mode 0 also clears the older boolean in preferences, so getPicEditCompatibilityMode will
        // not migrate it back to 1.
        if (null != multiPref && mode >= 0 && mode <= 2) {
            SharedPreferences.Editor editor = multiPref.edit();
            editor.putInt("key_pic_edit_compatibility_mode", mode);
            editor.putInt("effect_failed_count", -1);
            editor.apply();
        }
        if (null != preferences && mode == 0) {
            preferences.putBoolean("key_pic_edit_compatibility_mode", false);
        }
    }

    /**
     * Checks in this order: mode 1 or 2 from multiPref wins; otherwise an older boolean flag in
     * preferences, if true, is migrated by writing mode 1, and 1 is returned; otherwise the result
     * is 0. Any exception also gives 0.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int getPicEditCompatibilityMode() {
        try {
            int result = 0;
            if (null == multiPref) {
                Context context = PgCameraApplication.getAppContext();
                if (null != context)
                    multiPref = context.getSharedPreferences("multi_pref", Context.MODE_MULTI_PROCESS);
            }
            if (null != multiPref) {
                result = multiPref.getInt("key_pic_edit_compatibility_mode", 0);
                if (result == 1 || result == 2)
                    return result;
            }
            if (null != preferences) {
                if (preferences.getBoolean("key_pic_edit_compatibility_mode", false)) {
                    // By this point multiPref is already open whenever an app context was
                    // available, so the migration also stores the mode there and resets the
                    // failure counter to -1.
                    setPicEditCompatibilityMode(1);
                    return 1;
                } else {
                    return 0;
                }
            } else
                return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 记录效果图片渲染失败次数，返回当前的失败次数.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int setPicEditCompatibilityModeFailedCount(boolean isReset) {
        // Tracks effect-render failures in multiPref, opening it lazily in the same way as
        // getPicEditCompatibilityMode. Returns 0 when the file can't be opened or when an
        // exception is thrown.
        try {
            if (null == multiPref) {
                Context context = PgCameraApplication.getAppContext();
                if (null != context)
                    multiPref = context.getSharedPreferences("multi_pref", Context.MODE_MULTI_PROCESS);
            }
            if (null == multiPref)
                return 0;
            int result = multiPref.getInt("effect_failed_count", 0);
            // -1 is a terminal state, set at the sixth failure or by setPicEditCompatibilityMode.
            // Once it is reached, every call returns 0 and changes nothing.
            if (result == -1)
                return 0;
            else {
                if (!isReset) {
                    result++;
                    SharedPreferences.Editor editor = multiPref.edit();
                    editor.putInt("effect_failed_count", result);
                    // At 6, a second putInt on the same editor replaces the count with -1 before
                    // apply, yet the method still returns 6. For example, with 5 stored, one more
                    // failure returns 6 and stores -1, and later calls return 0.
                    if (result >= 6)
                        editor.putInt("effect_failed_count", -1);
                    editor.apply();
                } else {
                    // Each reset call lowers the count by one but never below 0; with 0 stored,
                    // nothing is written.
                    if (result > 0) {
                        result--;
                        multiPref.edit().putInt("effect_failed_count", result).apply();
                    }
                }
                return result;
            }
        } catch (Exception e) {
        }
        return 0;
    }


    public int getFillInLightIndex(){

        // Defaults to FillInColorAdapter.POSITION_DISABLE when no index has been stored.
        return preferences.getInt("pref_key_fill_in_light_index", FillInColorAdapter.POSITION_DISABLE);
    }

    public void setFillInLightIndex(int index){
        preferences.putInt("pref_key_fill_in_light_index", index);
    }

    /**************************相机配置管理 . Begin**************************************/
    public class CameraUnSupportPreviewAdapt {
        /**
         * Gson fills these from the remote JSON list by field name, so the JSON keys must be
         * model, min, max and unSupStop. initUnSupportStopPreviewParam compares model exactly with
         * GAdapter.MODEL and treats min..max as an inclusive range for Build.VERSION.SDK_INT.
         */
        private String model;
        /** 最低的版本 */
        private int min=9;
        /** 最高的版本 */
        private int max=Integer.MAX_VALUE;
        /** 是否不支持停止预览 */
        private boolean unSupStop;
        /** 最高版本 */
        public void setMax(int max) {
            this.max = max;
        }
        /** 最低版本 */
        public void setMin(int min) {
            this.min = min;
        }
        /** 手机型号 */
        public void setModel(String model) {
            this.model = model;
        }
        /** 是否不支持停止预览 */
        void setUnSupStop(boolean unSupStop) {
            this.unSupStop = unSupStop;
        }
        /** 最高版本 */
        public int getMax() {
            return max;
        }
        /** 最低版本 */
        public int getMin() {
            return min;
        }
        /** 型号 */
        String getModel() {
            return model;
        }
        /** 是否不支持停止预览 */
        public boolean isUnSupStop() {
            return unSupStop;
        }
        @Override
        public String toString() {
            return
                    "Model = " + model +
                    "min = " + min +
                    "max = " + max +
                    "unSupStop = " + unSupStop;
        }

    }
    /** 解析json，初始化CameraUnSupportPreviewAdapt */
    public void initUnSupportStopPreviewParam(Context context) {
        // Does work only while no rule has been chosen, so after a match later calls do nothing,
        // and with no match the next call fetches again. The JSON comes from the MobclickAgent
        // online config value for PARAM_KEY, and an empty value returns early.
        final String PARAM_KEY = "camera_unSupStopPreview_list";
        if (mCameraPreviewAdapter == null) {
            List<CameraUnSupportPreviewAdapt> param = null;
            try {
                String jsonStr = MobclickAgent.getConfigParams(context, PARAM_KEY);
                GLogger.i("PGCameraFragment", "camera_unSupStopPreview_list = " +jsonStr);
                if (TextUtils.isEmpty(jsonStr)) return;
                // A parse failure is caught and logged, which leaves param null so no rule is
                // chosen.
                param =   new Gson().fromJson(jsonStr, new TypeToken<List<CameraUnSupportPreviewAdapt>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (param != null) {
                // Every entry is checked and each match replaces the previous one, so the last
                // entry whose model equals GAdapter.MODEL and whose min..max contains SDK_INT
                // wins. For example, on SDK 19 an entry with min 16 and max 21 matches, and one
                // with min 21 does not.
                for (int i = 0; i < param.size(); i++) {
                    CameraUnSupportPreviewAdapt adapt = param.get(i);
                    if (GAdapter.MODEL.equals(adapt.getModel())) {
                        if (Build.VERSION.SDK_INT >= adapt.getMin() && Build.VERSION.SDK_INT <= adapt.getMax()) {
                            mCameraPreviewAdapter = adapt;
                        }
                    }
                }
            }
            if (mCameraPreviewAdapter != null) GLogger.i("PGCameraFragment", "mCameraPreviewAdapter = " + mCameraPreviewAdapter.toString());
        }
    }

    public CameraUnSupportPreviewAdapt getCameraAdapt() {
        // Returns null until initUnSupportStopPreviewParam has found a match, so callers must
        // check for null.
        return mCameraPreviewAdapter;
    }
    /**************************相机配置管理 . End**************************************/
}
