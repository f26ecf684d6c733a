/*
 * Runs the simple camera mode: it hands the recognizer's context and light results to the model as
 * a sub-effect string, and hands the context icon to a views controller. The constructor registers
 * this object as the model's effect-change callback, so every result comes back through
 * effectChangeCallback. Recognition starts in onStart and onStartPreview and after a thumbnail
 * update, and it stops at the shutter and in onStopPreview. onStart must run before onStop, since
 * it sets mHolder, builds the views controller and registers on the event bus that onStop undoes.
 */
package com.renbenix.camera360.camera.controller;

import android.hardware.Camera;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.event.UpdateThumbImageEvent;
import com.renbenix.camera360.camera.logic.EasyContextRecognizer;
import com.renbenix.camera360.camera.model.EasyCameraModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.effect.model.EffectParamFactory;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;

/**
 * 简单模式
 *
 */
public class EasyCamera extends ModeCameraController implements EasyContextRecognizer.IContextRecognizeCallback {

    private static final String TAG = "EasyCamera";
    /**
     * The same object as the superclass model, cast to EasyCameraModel, so the constructor throws
     * ClassCastException for any other model type.
     */
    private EasyCameraModel mModel = null;
    private EasyCameraViewsController mViewController = null;
    /**
     * Read once from the business settings at construction, then passed to the views controller's
     * init and release so both use the same value.
     */
    private boolean mIsRTRecognizeSupported = false;

    public EasyCamera(ModeCameraModel model) {
        super(model);
        mModel = (EasyCameraModel) model;
        mModel.setEffectChangeCallback(this);

        mIsRTRecognizeSupported = CameraBusinessSettingModel.instance().getRenderEasyCameraEnable();
    }

    private void releaseViewController() {
        if (mViewController == null)
            return;
        mViewController.release(mIsRTRecognizeSupported);
    }

    /**
     * Converts a context and light pair into the sub-effect parameter string and applies it to the
     * model. The icon update is skipped while mViewController is still null, which is the case
     * before onStart.
     */
    private void setCurrentSubEffect(int context, int light) {
        String subParam = EffectParamFactory.getSmartSubParamByContext(context, light);
        GLogger.e(TAG, String.format("RequestEffectChangeTo: context:%s, light:%s%n%s",
                EasyContextRecognizer.EContext.getName(context), EasyContextRecognizer.ELight.getName(light), subParam));

        mModel.setSubEffect(subParam);
        if (mViewController != null)
            mViewController.switchContextIcon(context, light);
    }

    private void setDefaultSubEffect() {
        // Only the first two entries of the returned array are used, as the context and light
        // indices.
        int[] result = mModel.getCurEffectIds(null, null, 0);
        setCurrentSubEffect(result[0], result[1]);
    }

    @Override
    public void effectChangeCallback(int context, int light) {
        setCurrentSubEffect(context, light);
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy camera) {
        GLogger.e(TAG, "EasyCamera onCameraOpen");
        super.onCameraOpen(cameraId, camera);
        mModel.updateCameraType();
    }

    public void onEvent(UpdateThumbImageEvent event) {
        GLogger.e(TAG, "EasyCamera UpdateThumbImageEvent");
        // Restarts recognition after a thumbnail update, because onShutter stopped it when the
        // picture was taken.
        mModel.startRecognize();
    }

    @Override
    public void onModeFunctionClick() {
        GLogger.e(TAG, "EasyCamera onModeFunctionClick");
    }

    @Override
    public void onPictureTaken(byte[] jpegData, byte[] exifData, Camera camera, SizeInfo info, int rotation) {
        GLogger.e(TAG, String.format("jpg data[length:%d, width:%d, height:%d, ori:%d]",
                jpegData.length, info.getWidth(), info.getHeight(), rotation));

        PictureInfo pictureInfo = mModeCameraModel.makePictureInfo(jpegData, info, rotation);
        pictureInfo.setExifData(exifData);
        // Without real-time recognition, the model receives the JPEG size and rotation and the
        // picture is tagged as an easy-camera picture. Otherwise makePictureInfo's default type is
        // kept.
        if (!mModel.getRTRecSupport()) {
            // Camera.Size is an inner class, so it has to be created through the camera instance.
            Camera.Size sz = camera.new Size(info.getWidth(), info.getHeight());
            mModel.setJpgDataInfos(sz, rotation);
            pictureInfo.setPictureType(PictureInfo.PIC_TYPE_EASY_CAMERA);
        }
        ShowPicturePreviewEvent event = new ShowPicturePreviewEvent(pictureInfo, jpegData, mModeCameraModel.needShowPreview(), mModeCameraModel.canReplaceEffectAfterTaken());
        event.setFromTag(mHolder.mCameraBottomMenuView.getContext().getClass().getSimpleName());
        PGEventBus.getInstance().post(event);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera, boolean isTakePicture) {
        // Frames are dropped when the model or camera base is missing or the camera is stopped, so
        // processPreviewFrame only runs on a live camera.
        if (mModel == null || (mModel.getCameraBase() == null)
                || mModel.getCameraBase().getCameraState() == CameraManager.CameraState.CAMERA_STOPPED) {
            return;
        }

        super.onPreviewFrame(data, camera, isTakePicture);
        // A RuntimeException from frame processing is logged and swallowed, so one bad frame does
        // not end the preview callback.
        try {
            mModel.processPreviewFrame(data, camera);
        } catch (RuntimeException e) {
            GLogger.e(TAG, "Failed to get camera's parameters");
        }
    }

    @Override
    public void onShutter() {
        GLogger.e(TAG, "EasyCamera onShutter");
        // Recognition stays off until an UpdateThumbImageEvent or the next onStartPreview starts
        // it again.
        mModel.stopRecognize();
    }

    @Override
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment fragment) {
        GLogger.e(TAG, "EasyCamera onStart");
        mHolder = holder;
        mHolder.mCameraBottomMenuView.hideFunctionBtn();
        // The controller must exist before setDefaultSubEffect, otherwise the icon switch inside
        // setCurrentSubEffect would be skipped.
        mViewController = new EasyCameraViewsController(mHolder);
        mViewController.init(mIsRTRecognizeSupported);
        setDefaultSubEffect();
        mModel.startRecognize();
        PGEventBus.getInstance().register(this);
    }

    @Override
    public void onStartPreview() {
        GLogger.e(TAG, "EasyCamera onStartPreview");
        super.onStartPreview();
        mModel.startRecognize();
    }

    @Override
    public void onStop() {
        GLogger.e(TAG, "EasyCamera onStop");
        // Restores the function button that onStart hid.
        mHolder.mCameraBottomMenuView.showFunctionBtn();
        PGEventBus.getInstance().unregister(this);
        releaseViewController();
        super.onStop();
    }

    @Override
    public void onStopPreview() {
        GLogger.e(TAG, "EasyCamera onStopPreview");
        super.onStopPreview();
        mModel.stopRecognize();
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        mModel.setPreviewOrientation(orientation);
    }
}
