/*
 * Static camera helpers: a camera count with a pre-Gingerbread fallback, the JPEG rotation for a
 * camera from its mount orientation and facing, and the display rotation in degrees.
 */
package com.renbenix.camera360.lib.camera.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.renbenix.lib.ApiHelper;
import com.renbenix.Camera360Lib.log.GLogger;

/**
 * Class containing a series of useful camera methods.
 */
public final class CameraUtils {
    /**
     * Passed as deviceRotation when the device orientation is not known; getJpegRotation then
     * returns 0.
     */
    public static final int ORIENTATION_UNKNOWN = -1;
    private static final String TAG = CameraUtils.class.getSimpleName();

    private CameraUtils() {
    }

    /**
     * Returns the number of cameras of this device.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static int getCameraNumber() {
        // Without the multi-camera API, a single camera is assumed.
        return ApiHelper.AFTER_GINGERBREAD ? Camera.getNumberOfCameras() : 1;
    }

    /**
     * 拍照的时候显示Jpeg图片旋转的角度
     *
     * @param deviceRotation 设备的方向角度
     * @param cameraId       摄像头ID
     */
    public static int getJpegRotation(int deviceRotation, int cameraId) {
        int jpegRotation = 0;

        if (deviceRotation != ORIENTATION_UNKNOWN) {
            // cameraId must be a valid index into CameraManager's info array; otherwise indexing
            // throws.
            Camera.CameraInfo info = CameraManager.instance().getCameraInfo()[cameraId];
            GLogger.i(TAG, "cameraId:" + cameraId + ",CameraInfo.rotation:" + info.orientation + ",uiOrientation:" + deviceRotation);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front cameras subtract the device angle. Adding 360 keeps the operand
                // non-negative, because Java's % keeps the dividend's sign. Example: orientation
                // 90, device 270 gives (90-270+360)%360 = 180, where plain subtraction would give
                // -180.
                jpegRotation = (info.orientation - deviceRotation + 360) % 360;
            } else {  // back-facing
                // Example: orientation 90, device 90 gives 180.
                jpegRotation = (info.orientation + deviceRotation) % 360;
            }
        }
        return jpegRotation;
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        // Maps the Surface rotation constant to degrees; any other value gives 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

}
