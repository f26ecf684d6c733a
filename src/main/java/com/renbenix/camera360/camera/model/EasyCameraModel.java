package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.hardware.Camera;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.logic.EasyContextRecognizer;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

/**
 * Easy Camera Model
 */
public class EasyCameraModel extends ModeCameraModel {
    private static final String TAG = "EasyCameraModel";
    private EasyContextRecognizer mRecognizer = null;
    private boolean mIsFront = false;
    private boolean mIsRTRecognizeSupported = false; // flag of preview recognize stream supported
    private boolean mStopped = false;

    public EasyCameraModel(PGCameraBase mCameraCtrl) {
        super(mCameraCtrl);
    }

    @Override
    public int getCameraModeIndex() {
        return 9;
    }

    @Override
    public String getCameraDescribe(Context context) {
        return context.getString(R.string.str_camera_mode_easy);
    }

    @Override
    public void initMode() {
        super.initMode();
        GLogger.e(TAG, "EasyCameraModel onModeInit");
        // Read once per initMode; getRTRecSupport reads the setting again, so the two can differ
        // until the mode is re-entered.
        mIsRTRecognizeSupported = CameraBusinessSettingModel.instance().getRenderEasyCameraEnable(); // get rt recognize support flag
        setSubEffect("C360_EasyCamera_Other_SN"); // set default effect
        initRecognizer(PgCameraApplication.getAppContext());
        setCameraType(isFrontCamera());

    }

    private void initRecognizer(Context context) {
        if (mRecognizer == null) {
            mRecognizer = new EasyContextRecognizer(context);
        }
    }

    /**
     * The recognizer object is kept, so initRecognizer reuses it. The callback is cleared only
     * when real-time recognition was enabled at initMode.
     */
    private void releaseRecognizer() {
        if (mRecognizer != null) {
            setEffectChangeCallback(null);
            mRecognizer.stopFaceDetecters();
            mRecognizer.stopRecognize();
        }
    }

    private void setCameraType(boolean isFront) {
        mIsFront = isFront;
    }

    @Override
    public boolean canReplaceEffectAfterTaken() {
        return false;
    }

    @Override
    public boolean needShowPreview() {
        return false; // don't show the live preview
    }

    @Override
    public boolean needEnablePreviewCallback() {
        // Disabling the callback for the front camera keeps frames away from processPreviewFrame.
        return !mIsFront; // only enable the live preview callback with the back camera
    }

    @Override
    public void destroyMode() {
        super.destroyMode();
        GLogger.e(TAG, "EasyCameraModel onModeDestroy");
        releaseRecognizer();
    }

    @Override
    public void pauseModel() {
        GLogger.e(TAG, "EasyCameraModel pauseModel");

        super.pauseModel();
        if (mRecognizer != null) {
            mRecognizer.stopRecognize();
        }
    }

    @Override
    public void resumeModel() {
        GLogger.e(TAG, "EasyCameraModel pauseModel");
        super.resumeModel();
        // allow recognizing again with the back camera
        if(!mIsFront) {
            startRecognize();
        }
    }

    // get rt recognize support flag
    public boolean getRTRecSupport() {
        return CameraBusinessSettingModel.instance().getRenderEasyCameraEnable();
    }

    /**
     * stop recognize
     */
    public void stopRecognize() {
        // This only stops new frames from being fed in; a running recognizer is stopped on the
        // next preview frame.
        mStopped = true;
    }

    /**
     * start recognize again
     */
    public void startRecognize() {
        mStopped = false;
    }

    /**
     * update the camera type from the current camera
     */
    public void updateCameraType() {
        setCameraType(isFrontCamera());
        if(mRecognizer != null) {
            mRecognizer.setIsFrontCamera(mIsFront);
        }
    }

    // get current recognized effect ids
    public int[] getCurEffectIds(byte[] preview, Camera.Size previewSize, int facing) {
        // Requires initMode to have created the recognizer.
        return mRecognizer.getCurEffectIds(preview, previewSize);
    }

    public void setEffectChangeCallback(EasyContextRecognizer.IContextRecognizeCallback callback) {
        // set effect change callback
        if (mRecognizer != null && mIsRTRecognizeSupported) {

            mRecognizer.setContextRecognizerCallback(callback);
        }
    }

    /**
     * On the first frame, before the detectors exist, the detectors are only set up and the frame
     * is not recognized; feeding starts with the next frame.
     */
    public void processPreviewFrame(byte[] data, Camera camera) {
        // do real time recognize with data preview
        if (mRecognizer != null) {

            if (!mRecognizer.isFaceDetectersInit()) {
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                mRecognizer.setPreviewSize(previewSize);
                if (!mIsRTRecognizeSupported) {
                    // no real time recognize, use jpg source
                    mRecognizer.setIsJpgSource(true);
                }
                mRecognizer.initFaceDetecters();
            } else {
                // The camera type is pushed only when it differs from the recognizer's value or
                // has never been set.
                if (mIsFront && (!mRecognizer.isFrontCamera() || !mRecognizer.isCameraTypeSetted())) {
                    // if front camera, update camera type
                    mRecognizer.setIsFrontCamera(mIsFront);
                }
                if (!mIsFront && (mRecognizer.isFrontCamera() || !mRecognizer.isCameraTypeSetted())) {
                    // if back camera, update camera type
                    mRecognizer.setIsFrontCamera(mIsFront);
                }
                // Frames are fed only for the back camera, while not stopped, and when real-time
                // recognition is supported; in any other case a running recognizer is stopped.
                if ((!mIsFront && (!mStopped) && mIsRTRecognizeSupported)) {
                    // pass preview data to recognizer for detect
                    mRecognizer.setPreviewData(data);
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    mRecognizer.setPreviewSize(size);
                    if (!mRecognizer.isRunning()) {
                        // check if running and start recognize
                        mRecognizer.startRecognize();
                    }
                } else {
                    // otherwise, stop recognize
                    if (mRecognizer.isRunning()) {
                        mRecognizer.stopRecognize();
                    }
                }
            }
        }
    }

    public void setJpgDataInfos(Camera.Size jpgSize, int sensorRote) {
        // Stored at class level on EasyContextRecognizer, not on this instance's recognizer.
        EasyContextRecognizer.setJpgDataInfos(jpgSize);
    }

    // set preview orientation to recognizer for detecter
    public void setPreviewOrientation(int previewOrientation) {
        if (mRecognizer != null) {
            mRecognizer.setOrientation(previewOrientation);
        }
    }
}
