/*
 * Eager singleton that answers video feature questions by layering hard-coded device checks over
 * an optional per-device VideoAdapt read from an online configuration parameter.
 * initVideoOnlineParams must run before the online entry can count. Until then, and whenever no
 * entry matches, the keep-camera checks default to true and zoom falls back to the device's own
 * report. The front-camera rotation offset lives in PGCameraPreferences, and the save path comes
 * from the camera settings model.
 */
package com.renbenix.camera360.video.settings;

import android.content.Context;
import android.media.CamcorderProfile;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.lib.ApiHelper;
import com.renbenix.Camera360Lib.log.GLogger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class VideoBussinessSettingModel {
    private static final String TAG = VideoBussinessSettingModel.class.getSimpleName();
    private static VideoBussinessSettingModel VIDEO_SETTING_MODEL = new VideoBussinessSettingModel();
    public static final String KEY_FRONT_DEGREE_BETWEEN_CAMERA_AND_VIDEO = "pref_f_degree_between_cv_key";

    public static final int VIBRATE_TIME = 35;
    public static final int VIBRATE_REPEAT = -1;
    /**
     * Null until initVideoOnlineParams finds an entry for this model and API level; once set it is
     * never replaced.
     */
    private VideoAdapt mVideoAdapt = null;

    private VideoBussinessSettingModel() {
        preferences = PGCameraPreferences.get();
    }

    public static VideoBussinessSettingModel instance() {
        return VIDEO_SETTING_MODEL;
    }

    private PGCameraPreferences preferences = null;

    public void commitAllChange() {
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    /**
     * Normally this is the photo save folder. Under the Meizu M032 flag it is a "video" subfolder
     * of the system photo path, created with mkdir, which makes only the last level. Any failure
     * is ignored, so the path is returned either way.
     */
    public String getVideoSavePath() {
        String value = CameraBusinessSettingModel.instance().getPictureSavePath();
        if (GAdapter.IS_MEIZU_M032) {
            value = GAdapter.getSystemPhotoPath() + "video" + File.separator;
            try {
                File f = new File(value);
                if (!f.exists()) {
                    f.mkdir();
                }
            } catch (Exception e) {
            }
        }
        return value;
    }

    public int getFrontDiffDegreeToCamera() {
        return preferences.getInt(KEY_FRONT_DEGREE_BETWEEN_CAMERA_AND_VIDEO, 0);
    }

    public void setFrontDiffDegreeToCamera(int value) {
        preferences.putInt(KEY_FRONT_DEGREE_BETWEEN_CAMERA_AND_VIDEO, value);
    }

    /**
     * The device blacklist is checked first, then the fourth character of the online support
     * string; with no online entry the answer is true.
     */
    public boolean isSupportKeepCamera2Video() {
        if (GAdapter.IS_MI_3 || GAdapter.IS_NEXUS_5||GAdapter.IS_HUAWEI_U8950D||GAdapter.IS_MTK) {
            return false;
        }
        if (mVideoAdapt != null) {
            return mVideoAdapt.isSupportKeepCamera();
        }
        return true;
    }

    /**
     * Uses the same online flag as isSupportKeepCamera2Video but a different blacklist, and also
     * refuses for the front camera on Lenovo K900.
     */
    public boolean isSupportKeepVideo2Camera() {
        if ((GAdapter.IS_MTK)||GAdapter.IS_MEITU_KISS) {
            return false;
        }
        if(CameraManager.instance().isFrontCamera()&&GAdapter.IS_LENOVO_K900){
            return false;
        }
        if (mVideoAdapt != null) {
            return mVideoAdapt.isSupportKeepCamera();
        }
        return true;
    }

    /**
     * The checks run in order, and the front camera, Meizu at 1080p quality and x86 all give
     * false. When flag is false or the device itself lacks video zoom, the device answer is
     * returned without consulting the online entry. Otherwise pre-ICS gives false, and an online
     * entry, if any, decides.
     */
    public boolean isZoomSupported(boolean flag) {
        if (CameraManager.instance().isFrontCamera()) {
            return false;
        }
        boolean isVideoZoomSupported = VideoSettingModel.instance().isZoomSupported();
        ListPreference qualityPreference = VideoPreferenceGroup.get().findPreference(VideoPrefKeys.KEY_VIDEO_QUALITY);
        if (qualityPreference != null && Integer.parseInt(qualityPreference.getValue()) == CamcorderProfile.QUALITY_1080P && GAdapter.IS_MEIZU_M032) {
            return false;
        }
        if(GAdapter.IS_INTEL_X86){
            return false;
        }
        if (!flag || !isVideoZoomSupported) {
            return isVideoZoomSupported;
        }
        if (!ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            return false;
        }
            /* 设备支持与在线配置两者取交集 */
        if (mVideoAdapt != null) {
            GLogger.i(TAG, "videoAdapt isZoomSupported = " + mVideoAdapt.isZoomSupport());
            return mVideoAdapt.isZoomSupport();
        }
        return isVideoZoomSupported;
    }

    public VideoAdapt getVideoAdapt() {
        return mVideoAdapt;
    }

    /**
     * Does nothing once an entry has been found. Parse errors are printed and leave nothing set,
     * so a later call tries again. Among matching entries the last one in the list wins: with two
     * entries for this model, ranges 9..max and 19..21, on SDK 21 the second is kept.
     */
    public void initVideoOnlineParams(Context context) {
        if (mVideoAdapt != null) {
            return;
        }
        String video_online_param = null;
        List<VideoAdapt> videoAdapt = null;
        try {
            video_online_param = MobclickAgent.getConfigParams(context, "video_param_adapter");
            GLogger.i("PGVideoFragment", "video_online_param = " + video_online_param);
            if (TextUtils.isEmpty(video_online_param)) {
                return;
            }
            Gson gson = new Gson();
            Type type = new TypeToken<List<VideoAdapt>>() {
            }.getType();
            videoAdapt = gson.fromJson(video_online_param, type);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (videoAdapt != null) {
            for (int i = 0; i < videoAdapt.size(); i++) {
                VideoAdapt adapt = videoAdapt.get(i);
                if (GAdapter.MODEL.equals(adapt.getModel()) && Build.VERSION.SDK_INT >= adapt.getMin() && Build.VERSION.SDK_INT <= adapt.getMax()) {
                    mVideoAdapt = adapt;
                }
            }
        }
        if (mVideoAdapt != null) {
            GLogger.i("PGVideoFragment", "mVideoAdapt = " + mVideoAdapt.toString());
        }
    }

}
