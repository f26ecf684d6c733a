/*
 * A camera mode that moves off the front camera when it starts or resumes, sets the sub-effect to
 * C360_None, and clears the preview callback on teardown when rendering is off. isSupported is a
 * static helper that checks whether an effect is in a list.
 */
package com.renbenix.camera360.camera.model.plugin;

import android.content.Context;
import android.util.Log;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.PGCameraBase;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.List;

public class QRCameraModel extends ModeCameraModel {
    private static final String TAG = QRCameraModel.class.getSimpleName();

    public QRCameraModel(PGCameraBase base) {
        super(base);
    }

    @Override
    public void destroyMode() {
        PGCameraBase pgCameraBase = getCameraBase();
        CameraManager.CameraState state = pgCameraBase.getCameraState();
        // The callback is cleared only when the render setting is off and the camera is not
        // stopped; the state is read before super.destroyMode runs.
        boolean needReleaseCallback = !CameraBusinessSettingModel.instance().isRenderEnable()
                && state != CameraManager.CameraState.CAMERA_STOPPED;

        if (needReleaseCallback) {
            pgCameraBase.getCameraDevice().setPreviewCallBack(null);
        }

        super.destroyMode();
    }

    @Override
    public String getCameraDescribe(Context context) {
        return "QR mode";
    }

    @Override
    public void initMode() {
        super.initMode();
        setSubEffect("C360_None");

        //当前为前置摄像头时切换摄像头
        if (isFrontCamera() && CameraManager.instance().getCameraCount() >= 1) {
            // With the camera device open, the base switches it directly, and any exception is
            // printed so initMode still returns. With it closed, only the stored camera id is
            // changed.
            if (getCameraBase().getCameraDevice() != null) {    //相机已打开则直接切换
                GLogger.d(TAG, "change camera to FACING_FRONT");
                try {
                    getCameraBase().switchCamera(PgCameraApplication.getAppContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int realCameraId = CameraManager.instance().switchCamera(getCameraBase().getCurCameraId());
                // A result of -1 leaves the saved camera id unchanged.
                if(realCameraId != -1) {
                    CameraSettingModel.instance().setCameraId(realCameraId, PgCameraApplication.getAppContext());
                }
            }
        }
    }

    @Override
    public void preResumeModel() {
        Log.d(TAG, "preResumeModel");
        // Repeats the closed-camera branch of initMode; with the device already open, nothing is
        // switched here.
        if (isFrontCamera() && CameraManager.instance().getCameraCount() >= 1
                && getCameraBase().getCameraDevice() == null) {
            int realCameraId = CameraManager.instance().switchCamera(getCameraBase().getCurCameraId());
            if(realCameraId != -1) {
                CameraSettingModel.instance().setCameraId(realCameraId, PgCameraApplication.getAppContext());
            }
        }
    }

    /**
     * 查看是否支持此效果
     * @param effect 效果
     * @param array 支持的效果列表
     * @return 是否支持
     */
    public static boolean isSupported(String effect, List<String> array) {
        boolean isSupported = false;
        // indexOf compares with equals, so a null effect matches only a null element, and a null
        // list gives false.
        if (array != null && array.indexOf(effect) >= 0) {
            isSupported = true;
        }
        return isSupported;
    }
}
