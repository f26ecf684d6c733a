package com.renbenix.camera360.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.util.Locale;

/**
 * Device quirks: each flag is true on the phones its name gives (read from android.os.Build).
 * Flags that name a behaviour rather than a phone are false where no phone is known to need
 * them.
 */
public final class GAdapter {

    public static final String MODEL = Build.MODEL;
    private static final String MANUFACTURER = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    private static final String BRAND = Build.BRAND == null ? "" : Build.BRAND;
    private static final String HARDWARE = Build.HARDWARE == null ? "" : Build.HARDWARE;

    public static final boolean IS_MEIZU = "meizu".equalsIgnoreCase(MANUFACTURER) || "meizu".equalsIgnoreCase(BRAND);
    public static final boolean IS_MEIZU_DEVICE = IS_MEIZU;
    public static final boolean IS_MEIZU_M9 = model("M9");
    public static final boolean IS_MEIZU_M032 = model("M032");
    public static final boolean IS_MEIZU_M040_FLYME_32 = model("M040") && Build.DISPLAY != null
            && Build.DISPLAY.contains("3.2");
    public static final boolean IS_XIAOMI = "xiaomi".equalsIgnoreCase(MANUFACTURER);
    public static final boolean IS_MI_2A = model("MI 2A");
    public static final boolean IS_MI_3 = model("MI 3") || model("MI 3W") || model("MI 3C");
    public static final boolean IS_MI_PAD = model("MI PAD");
    public static final boolean IS_HM = IS_XIAOMI && MODEL != null && MODEL.startsWith("HM");
    public static final boolean IS_HM_NOTE = IS_XIAOMI && MODEL != null && MODEL.startsWith("HM NOTE");
    public static final boolean IS_SAMSUNG = "samsung".equalsIgnoreCase(MANUFACTURER);
    public static final boolean IS_SAMSUNG_S3 = model("GT-I9300");
    public static final boolean IS_SAMSUNG_S4 = model("GT-I9500") || model("GT-I9505");
    public static final boolean IS_SAMSUNG_I9100 = model("GT-I9100");
    public static final boolean IS_SAMSUNG_S5360 = model("GT-S5360");
    public static final boolean IS_SAMSUNG_S5830 = model("GT-S5830");
    public static final boolean IS_SAMSUNG_SM_T210 = model("SM-T210");
    public static final boolean IS_HUAWEI_P6 = model("HUAWEI P6-U06") || model("HUAWEI P6-T00");
    public static final boolean IS_HUAWEI_U8950D = model("HUAWEI U8950D");
    public static final boolean IS_HTC_G11_ALL = MODEL != null && MODEL.toUpperCase(Locale.ENGLISH).startsWith("HTC INCREDIBLE S");
    public static final boolean IS_LENOVE_S680 = model("Lenovo S680");
    public static final boolean IS_LENOVO_K900 = model("Lenovo K900");
    public static final boolean IS_LT26I = model("LT26i");
    public static final boolean IS_NEXUS_5 = model("Nexus 5");
    public static final boolean IS_ZTE_V889D = model("ZTE V889D");
    public static final boolean IS_MEITU_KISS = MODEL != null && MODEL.toLowerCase(Locale.ENGLISH).startsWith("meitu kiss");
    /**
     * MediaTek chips (hardware names "mt6589" and the like).
     */
    public static final boolean IS_MTK = HARDWARE.toLowerCase(Locale.ENGLISH).startsWith("mt");
    public static final boolean IS_INTEL_X86 = Build.CPU_ABI != null && Build.CPU_ABI.startsWith("x86");
    /**
     * Xiaomi and Meizu systems ask the user before an app may open the camera.
     */
    public static final boolean IS_XIAO_MI_CAMERA_PERMISSION = IS_XIAOMI;
    public static final boolean IS_MEI_ZU_CAMERA_PERMISSION = IS_MEIZU;

    public static final boolean IS_RENDER_ZOOM_INCURRECT = IS_MI_2A;
    public static final boolean IS_UNSUPPORT_SNAPSHOT = IS_HM;
    public static final boolean IS_UER_START_SMOOTH_ZOOM = false;
    public static final boolean IS_NOT_SUPPORT_ZOOM = IS_SAMSUNG_S5360;
    public static final boolean IS_PREVIEW_MOSAICS = IS_MEIZU_M032;
    public static final boolean IS_SYSTEM_FRONT_NOT_CAMERA_INFO = false;
    public static final boolean IS_SYSTEM_FRONT_HAVENT_EXIF = false;
    public static final boolean IS_SYSTEM_BACK_HAVENT_EXIF = false;
    public static final boolean IS_SYSTEM_FRONT_HAS_MIRROR = false;

    /**
     * Sample rates for sound pictures where the phone's default one fails.
     */
    public static final boolean RECORD_USE_8000 = IS_SAMSUNG_S5360 || IS_SAMSUNG_S5830;
    public static final boolean RECORD_USE_44100 = false;
    public static final boolean RECORD_USE_11025 = false;

    private GAdapter() {
    }

    private static boolean model(String name) {
        return MODEL != null && MODEL.equalsIgnoreCase(name);
    }

    /**
     * The system camera's photo folder, ending with a separator.
     */
    public static String getSystemPhotoPath() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return dcim.getAbsolutePath() + File.separator + "Camera" + File.separator;
    }

    /**
     * The ID photo camera needs the native face detector, which has no x86 build.
     */
    public static boolean canNotUseIDCamera() {
        return IS_INTEL_X86;
    }

    public static boolean unSupportStopPreview() {
        return IS_MEIZU_M9;
    }

    /**
     * True on phones that can't record 1080p video although they report it.
     */
    public static boolean upSupport_1080_video() {
        return IS_MTK;
    }

    public static boolean needVideoSizeEqualPreviewSize() {
        return IS_MTK;
    }

    public static boolean needOppositeVideoRotation() {
        return IS_LT26I;
    }

    /**
     * True when the user lets the screen turn with the phone.
     */
    public static boolean isAccelerometerRotation(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The indicators' rotation when the screen does not turn with the phone.
     */
    public static int getDefaultSceneRotation() {
        return 0;
    }
}
