/*
 * Base controller for one camera mode, which subclasses specialise through onShutter and
 * onModeFunctionClick. It keeps the mode's ModeCameraModel, and onStart hands it the fragment's
 * ViewHolder. Camera lifecycle, picture and gesture callbacks are no-ops or fixed answers here
 * unless a subclass overrides them. The capture path is preTakePicture, which may start the
 * shutter animation and silence the ringer, then onPictureTaken. That step wraps the picture data
 * and posts it as a ShowPicturePreviewEvent on PGEventBus.
 */
package com.renbenix.camera360.camera.controller;

import android.hardware.Camera;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.scenetemplate.SceneTemplate;
import com.renbenix.lib.eventbus.BaseEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;

public abstract class ModeCameraController implements CameraModel.CameraProcessCallback,
        ICameraModel.TakePictureCallBack, GestureDetector.OnGestureListener {
    private static final String TAG = ModeCameraController.class.getName();

    /**
     * Supplies preview and effect behaviour and builds PictureInfo for captured data. It is set in
     * the constructor and never null-checked.
     */
    protected ModeCameraModel mModeCameraModel;
    /**
     * Null until onStart runs. onResume and preTakePicture check for that, but onPictureTaken does
     * not.
     */
    protected PGCameraFragment.ViewHolder mHolder;
    protected int mOrientation = 0;

    private PGCameraFragment mPGCameraFragment;

    public ModeCameraController(ModeCameraModel model) {
        this.mModeCameraModel = model;

    }

    public abstract void onShutter();

    public abstract void onModeFunctionClick();

    public void onSupportFunctionClick() {
    }

    /**
     * Must run before a picture is taken, because onPictureTaken reads mHolder to tag the event.
     */
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment fragment) {
        this.mHolder = holder;
        this.mPGCameraFragment = fragment;
    }

    public void onSceneTypeChange(SceneTemplate mode) {
    }

    public void onEffectTypeUnInstall(String installeffecttypegroupid) {

    }

    /**
     * Makes sure the bottom menu is visible again after a resume. It does nothing when onStart has
     * not yet given a holder.
     */
    public void onResume() {
        if (mHolder != null && mHolder.mCameraBottomMenuView.getVisibility() != View.VISIBLE) {
            mHolder.mCameraBottomMenuView.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onTopMenuItemClick() {
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void preCameraOpen() {
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy camera) {
    }

    @Override
    public void onCameraOpenFail(Exception e) {
    }

    @Override
    public void preStartPreview() {
    }

    @Override
    public void onStartPreview() {
    }

    @Override
    public void onStartPreviewFail(Exception e) {
    }

    @Override
    public void onStopPreview() {
    }

    /**
     * The animation plays only when the mode shows no preview after capture and the device flags
     * IS_MTK and IS_SAMSUNG_S5830 are both false.
     */
    public void preTakePicture() {
        boolean soundMode = CameraBusinessSettingModel.instance().getSoundState();
        if (!mModeCameraModel.needShowPreview() && !GAdapter.IS_MTK && !GAdapter.IS_SAMSUNG_S5830) {
            if (mHolder != null) {
                mHolder.startAnim();
            }
        }
        // When the saved sound setting is off, the ringer is set to silent before capture.
        if (!soundMode) {
            SoundManager.getSoundManager(PgCameraApplication.getAppContext()).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * Defaults that let any capture proceed and keep auto focus. Modes override these to block
     * shooting or skip focus.
     */
    public boolean isCanTakePicture() {
        return true;
    }

    public boolean isIgnoreAutoFocus() {
        return false;
    }

    @Override
    public void onPictureTaken(byte[] data, byte[] exifData, Camera camera, SizeInfo sizeInfo, int inSampleSize) {
        // The model turns the raw data, size and sample size into PictureInfo. The EXIF bytes are
        // attached separately.
        PictureInfo pictureInfo = mModeCameraModel.makePictureInfo(data, sizeInfo, inSampleSize);
        pictureInfo.setExifData(exifData);

        BaseEvent event = new ShowPicturePreviewEvent(pictureInfo, data, mModeCameraModel.needShowPreview(), mModeCameraModel.canReplaceEffectAfterTaken());
        // The event is tagged with the simple class name of the context that owns the bottom menu
        // view, so handlers can tell where it came from.
        event.setFromTag(mHolder.mCameraBottomMenuView.getContext().getClass().getSimpleName());
        GLogger.i(TAG, "start ShowPicturePreviewEvent");
        PGEventBus.getInstance().post(event);
    }


    @Override
    public void onPreReleaseCamera() {

    }

    @Override
    public void onReleaseCamera() {

    }

    /**
     * Frames go straight to the shared camera base's preview model. The hasMaskCamera flag is not
     * used here.
     */
    public void onPreviewFrame(byte[] data, Camera camera, boolean hasMaskCamera) {
        mModeCameraModel.getCameraBase().getPreviewModel().onPreviewFrame(data, camera);
    }

    @Override
    public void onSwitchCamera(boolean isFrontCamera) {

    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    //GestureListenrerImpl start
    @Override
    public boolean onDown(MotionEvent e) {
        // Reports the down event as handled. The other gesture callbacks decline by default.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    //GestureListenrerImpl end
}
