/*
 * Keeps two static lookup tables keyed by camera mode guid. One maps a guid to a CameraMode with
 * its name string and icon; the other maps it to a CameraModeInfo holding a minimum version code
 * and a cover asset name. Lookups by guid build a placeholder CameraMode for unknown keys, resolve
 * a locale-specific cover asset path, or report whether a guid may be installed. Both maps are
 * private, filled once in static initializers, and only read by the methods here afterward.
 */
package com.renbenix.camera360.camera.model.plugin;

import com.renbenix.camera360.camera.model.plugin.entity.CameraMode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mineRio.Android.Camera360.R;

public class CameraModeTable {
    private static Map<String, CameraMode> sCameraModeMap;

    public static final String CAMERA_MODE_EFFECT    = "c205e3582b514d6fb5c21a953e1e901e";
    public static final String CAMERA_MODE_SKIN      = "bc833a31761642e78dc09c16e4366dd8";
    public static final String CAMERA_MODE_COLOR_SHIFT   = "81ca4395630a4d87a292d91c315b4ed3";
    public static final String CAMERA_MODE_TILT_SHIFT   = "b4c3e48bf1f643208cab154a43884324";
    public static final String CAMERA_MODE_SOUND     = "bb1b1f0e37114931914b579bdd1bbcf0";
    public static final String CAMERA_MODE_SMART     = "c0d064951ba5413391b702dcc44580f0";
    public static final String CAMERA_MODE_SCENE     = "23382e49b7f64d5fb822aba5a29e927f";
    public static final String CAMERA_MODE_VIDEO     = "5d5bf5c848d112287903b26d5f388eaa";
    public static final String CAMERA_MODE_QR        = "f4ab1ced32e2092c35bfa10cae9e836c";  //二维码
    public static final String CAMERA_ID_PHOTO       = "e46227d3cf94f4bbab8edb68d0c8d68e";  //证件照
    public static final String CAMERA_MODE_SONY      = "7b3b6b04486f12d95690f533f5253a74";  //Sony专业版
    static {
        // CAMERA_ID_PHOTO is not put here, so looking it up yields a placeholder rather than a
        // table entry.
        sCameraModeMap = new HashMap<>();
        sCameraModeMap.put(CAMERA_MODE_EFFECT, new CameraMode(CAMERA_MODE_EFFECT, R.string.str_camera_mode_effect, com.renbenix.ui.widget.R.drawable.ic_launcher));
        sCameraModeMap.put(CAMERA_MODE_SKIN, new CameraMode(CAMERA_MODE_SKIN, R.string.str_camera_mode_self_shoot, com.renbenix.ui.widget.R.drawable.ic_launcher));
        sCameraModeMap.put(CAMERA_MODE_COLOR_SHIFT, new CameraMode(CAMERA_MODE_COLOR_SHIFT, R.string.str_camera_mode_color_shift, com.renbenix.ui.widget.R.drawable.ic_launcher));
        sCameraModeMap.put(CAMERA_MODE_TILT_SHIFT, new CameraMode(CAMERA_MODE_TILT_SHIFT, R.string.str_camera_mode_tilt_shift, com.renbenix.ui.widget.R.drawable.ic_launcher));
        sCameraModeMap.put(CAMERA_MODE_SOUND, new CameraMode(CAMERA_MODE_SOUND, R.string.str_camera_mode_sound, com.renbenix.ui.widget.R.drawable.ic_launcher));
        sCameraModeMap.put(CAMERA_MODE_SMART, new CameraMode(CAMERA_MODE_SMART, R.string.str_camera_mode_easy, com.renbenix.ui.widget.R.drawable.ic_launcher));
        sCameraModeMap.put(CAMERA_MODE_SCENE, new CameraMode(CAMERA_MODE_SCENE, R.string.str_camera_mode_scene, com.renbenix.ui.widget.R.drawable.ic_launcher));
        sCameraModeMap.put(CAMERA_MODE_QR, new CameraMode(CAMERA_MODE_QR, R.string.str_camera_mode_qr, com.renbenix.ui.widget.R.drawable.ic_launcher));
        sCameraModeMap.put(CAMERA_MODE_VIDEO, new CameraMode(CAMERA_MODE_VIDEO, R.string.str_video_camera, com.renbenix.ui.widget.R.drawable.ic_launcher));
        sCameraModeMap.put(CAMERA_MODE_SONY, new CameraMode(CAMERA_MODE_SONY, R.string.str_camera_mode_sony, com.renbenix.ui.widget.R.drawable.ic_launcher));
    }

    /**
     * 返回对应的Camera Mode
     * @param guid
     * @return
     */
    public static CameraMode getCameraModeByGuid(String guid) {
        // HashMap.get returns null for an unknown or null guid, which leads to the fallback
        // branch.
        CameraMode mode = sCameraModeMap.get(guid);
        if (mode != null) {
            return mode;
        } else {
            // The fallback CameraMode is new on every call and carries only the requested guid as
            // its key. Unknown guids are therefore never cached, and two calls return different
            // objects.
            mode = new CameraMode();
            mode.key = guid;
            return mode;
        }
    }

    /**
     * 返回相机模式下的特效包下载路径
     * @param cameraId Camera Mode guid
     * @return 特效包下载地址
     */
    public static String getEffectDownloadPath(String cameraId) {
        // Returns the same empty string for every cameraId; the argument is not read.
        return "";
    }

    /**
     * Declared before the static block that fills it, so the field initializer has already created
     * the map when that block runs in textual order.
     */
    private static final Map<String, CameraModeInfo> CAMERA_MODE_INFO_MAP = new HashMap<String, CameraModeInfo>();
    public static class CameraModeInfo {
        /**
         * The private constructor, callable only from within CameraModeTable, always overwrites
         * these defaults.
         */
        private int minVersionCode = Integer.MAX_VALUE;
        private String cover = null;
        private CameraModeInfo(int minVersionCode, String cover) {
            this.minVersionCode = minVersionCode;
            this.cover = cover;
        }

        public int getMinVersionCode() {
            return minVersionCode;
        }
    }
    static {
        // 在这加相机mode
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_EFFECT, new CameraModeInfo(500, "mode_special_effect"));
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_SKIN, new CameraModeInfo(500, "mode_skin"));
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_COLOR_SHIFT, new CameraModeInfo(500, "mode_color_shift"));
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_TILT_SHIFT, new CameraModeInfo(500, "mode_tilt_shift"));
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_SOUND, new CameraModeInfo(500, "mode_sound_record"));
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_SMART, new CameraModeInfo(500, "mode_lite"));
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_SCENE, new CameraModeInfo(500, "mode_scene"));

        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_QR, new CameraModeInfo(510, "qr_camera"));
        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_VIDEO, new CameraModeInfo(510, "video"));

        CAMERA_MODE_INFO_MAP.put(CAMERA_MODE_SONY, new CameraModeInfo(545, "mode_sony"));
    }

    public static String getCameraIconCache(String id) {
        CameraModeInfo info = CAMERA_MODE_INFO_MAP.get(id);
        if(info != null && info.cover != null) {
            // Only the language part of the default locale is compared, so any zh region picks the
            // zh folder.
            if("zh".equals(Locale.getDefault().getLanguage())) {
                return "assets://camera_cover/zh/" + info.cover + ".jpg";
            }else {
                return "assets://camera_cover/def/" + info.cover + ".jpg";
            }
        }
        return null;
    }

    public static boolean canInstallCameraMode(String camera_id) {
        // The explicit null check returns false before the map is consulted. Any other id is
        // installable only if it has a CameraModeInfo entry, so CAMERA_ID_PHOTO gives false.
        if(camera_id == null) {
            return false;
        }
        return CAMERA_MODE_INFO_MAP.containsKey(camera_id);
    }
}
