/*
 * Drives one camera device through a state machine. openCamera moves CAMERA_STOPPED to
 * PREVIEW_STOPPED, startPreview moves it to IDLE, takePicture to SNAP_IN_PROGRESS, and the JPEG
 * callback back to PREVIEW_STOPPED; stopPreview and releaseCamera step back down. Each step is
 * reported through a CameraProcessCallback, and preview start and stop go through an
 * IPreviewModel, so both must be set before the first open or preview call. Most public methods
 * lock on the instance, and a delayed handler message detects captures that never return.
 */
package com.renbenix.camera360.lib.camera.model;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Message;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.SoundManager;
import com.renbenix.camera360.lib.camera.CameraHardwareException;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettings;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.GPULiveEffect;
import com.renbenix.lib.image.Exif;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class CameraModel implements ICameraModel {

    private static final String TAG = CameraModel.class.getSimpleName();

    /**
     * Milliseconds the handler waits after takePicture before reporting a capture timeout.
     */
    private static final int TAKE_OVER_TIME = 8000;

    private static final int HANDLER_MSG_ID_TAKE_OVERTIME = 1;
    private static final int HANDLER_MSG_ID_ERROR_JPEG = 2;

    /**
     * Capture generation counter, static and so shared by all instances. Each takePicture
     * increments it and stamps its timeout message, so the handler ignores a timeout left over
     * from an earlier capture.
     */
    private static AtomicInteger mCurrentMsgId = new AtomicInteger(0);

    private CameraManager.CameraProxy mCameraDevice;
    private CameraManager.CameraState mCameraState = CameraManager.CameraState.CAMERA_STOPPED;
    private int mCurCameraId = 0;

    private CameraProcessCallback mProcessCallback;
    private IPreviewModel mPreviewModel;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this model. Its messages run there, outside the instance lock.
     */
    private CameraHandler mHandler = new CameraHandler();

    private TakePictureFailCallBack mTakePictureFailCallBack;

    /**
     * Set by the timeout handler; once true, a late JPEG for that capture is logged and not
     * delivered.
     */
    private boolean mPictureTakenFail;

    public CameraModel() {
    }

    @Override
    public void addCallbackBuffer(final byte[] callbackBuffer) {
        // The device is dereferenced directly, so the camera must already be open before buffers
        // are added.
        synchronized (this) {
            mCameraDevice.addCallbackBuffer(callbackBuffer);
        }
    }

    @Override
    public void autoFocus(final AutoFocusCallback cb) {
        synchronized (this) {
            if (mCameraDevice != null) {
                mCameraDevice.autoFocus(cb);
            }
        }
    }

    @Override
    public void cancelAutoFocus() {
        synchronized (this) {
            mCameraDevice.cancelAutoFocus();
        }
    }

    @Override
    public void cancelTakePicture() {
        synchronized (this) {
        }
    }

    public CameraManager.CameraProxy getCameraDevice() {
        synchronized (this) {
            return mCameraDevice;
        }
    }

    public CameraProcessCallback getCameraProcessCallback() {
        return mProcessCallback;
    }

    @Override
    public CameraManager.CameraState getCameraState() {
        synchronized (this) {
            return mCameraState;
        }
    }

    /**
     * With no device open, this falls back to the id stored in CameraSettingModel instead of the
     * last opened id.
     */
    public int getCurCameraId() {
        if (mCameraDevice != null) {
            return mCurCameraId;
        } else {
            return CameraSettingModel.instance().getCameraId();
        }
    }

    public IPreviewModel getPreviewModel() {
        return mPreviewModel;
    }

    public boolean isFrontCamera() {
        boolean ret = false;
        // With a device open, CameraManager decides for the open id; without one, only stored id 1
        // counts as front.
        if (mCameraDevice != null) {
            ret = CameraManager.instance().isFrontCamera(mCurCameraId);
        } else {
            if (CameraSettingModel.instance().getCameraId() == 1) {
                ret = true;
            } else {
                return false;
            }
        }
        return ret;
    }

    @Override
    public void makePreviewPicture(byte[] data, Camera camera) {
    }

    @Override
    public CameraManager.CameraProxy openCamera(final int cameraId) {
        synchronized (this) {
            GLogger.i(TAG, "openCamera enter!mCameraState:" + mCameraState + ", camera id:" + cameraId);
            // Sent before the open attempt, so listeners see preCameraOpen even when the open
            // fails.
            mProcessCallback.preCameraOpen();

            try {
                mCameraDevice = CameraManager.instance().openCamera(cameraId);
            } catch (CameraHardwareException e) {
                e.printStackTrace();
                mProcessCallback.onCameraOpenFail(new RuntimeException("Open camera fail! null instance return"));
                return null;
            }

            // A null device from CameraManager also counts as failure. The state is left unchanged
            // and null is returned.
            if (mCameraDevice == null) {
                mProcessCallback.onCameraOpenFail(new RuntimeException("Open camera fail! null instance return"));
            } else {
                // The state and id are updated before onCameraOpen, so listeners that query
                // getCameraState or getCurCameraId see the new camera.
                mCameraState = CameraManager.CameraState.PREVIEW_STOPPED;
                mCurCameraId = cameraId;
                GLogger.i(TAG, "openCamera exit!mCameraState:" + mCameraState);
                mProcessCallback.onCameraOpen(cameraId, mCameraDevice);
            }

            return mCameraDevice;
        }
    }

    @Override
    public void releaseCamera() {
        synchronized (this) {
            // Cancelling the pending timeout first keeps a capture still in flight from being
            // reported as timed out after release.
            mHandler.removeMessages(HANDLER_MSG_ID_TAKE_OVERTIME);
            GLogger.i(TAG, "releaseCamera entermCameraState:" + mCameraState);
            mProcessCallback.onPreReleaseCamera();

            CameraManager.instance().releaseCamera();
            // Clearing the device turns the null-guarded calls such as autoFocus into no-ops. It
            // also makes getCurCameraId and isFrontCamera fall back to stored settings.
            mCameraDevice = null;
            mCameraState = CameraManager.CameraState.CAMERA_STOPPED;
            GLogger.i(TAG, "releaseCamera exitmCameraState:" + mCameraState);
            mProcessCallback.onReleaseCamera();
        }
    }

    public void setCameraProcessCallback(final CameraProcessCallback cameraProcessCallback) {
        mProcessCallback = cameraProcessCallback;
    }

    @Override
    public void setCameraState(final CameraManager.CameraState cameraState) {
        synchronized (this) {
            mCameraState = cameraState;
        }
    }

    protected void setCurCameraId(final int mCurCameraId) {
        this.mCurCameraId = mCurCameraId;
    }

    @Override
    public void setDisplayOrientation(final int degrees) {
        synchronized (this) {
            GLogger.i(TAG, "setDisplayOrientation orientation =" + degrees);
            if (mCameraDevice != null) {
                mCameraDevice.setDisplayOrientation(degrees);
            }
        }
    }

    @Override
    public void setPreviewCallbackWithBuffer(final PreviewCallback cb) {
        synchronized (this) {
            if (mCameraDevice != null) {
                mCameraDevice.setPreviewCallbackWithBuffer(cb);
            }
        }
    }

    public void setPreviewModel(final IPreviewModel mPreviewModel) {
        this.mPreviewModel = mPreviewModel;
    }

    public void setTakePictureFailCallBack(final TakePictureFailCallBack takePictureFailCallBack) {
        this.mTakePictureFailCallBack = takePictureFailCallBack;
    }

    @Override
    public void startPreview() {
        synchronized (this) {
            GLogger.i(TAG, "startPreview enter!mCameraState:" + mCameraState);
            mProcessCallback.preStartPreview();

            try {
                // Any exception from the preview model leaves the state unchanged and goes to
                // onStartPreviewFail instead of the caller.
                mPreviewModel.startPreview(mCameraDevice);
                mCameraState = CameraManager.CameraState.IDLE;
                GLogger.i(TAG, "startPreview exit!mCameraState:" + mCameraState);
                mProcessCallback.onStartPreview();
            } catch (Exception e) {
                mProcessCallback.onStartPreviewFail(e);
            }
        }
    }

    @Override
    public void stopPreview() {
        synchronized (this) {
            GLogger.i(TAG, "stopPreview enter!mCameraState:" + mCameraState);

            // Unlike startPreview, exceptions here reach the caller, and the state is then not
            // updated.
            mPreviewModel.stopPreview(mCameraDevice);
            mCameraState = CameraManager.CameraState.PREVIEW_STOPPED;
            GLogger.i(TAG, "stopPreview exit!mCameraState:" + mCameraState);
            mProcessCallback.onStopPreview();
        }
    }

    @Override
    public void switchCamera(final Context context) {
        synchronized (this) {
            GLogger.i(TAG, "switchCamera entermCameraState:" + mCameraState);

            int cameraCount = CameraManager.instance().getCameraCount();

            // With one camera or none, nothing changes, not even the stored zoom.
            if (cameraCount <= 1) {
                GLogger.i(TAG, "cannot switch Camera, camera count:" + cameraCount);
                return;
            }

            CameraSettingModel.instance().resetZoomValue();

            // Each check reads the state left by the step before, so the steps cascade. From IDLE
            // it runs stop, release, id switch, open and start, ending in IDLE. From
            // PREVIEW_STOPPED it also ends up previewing. From CAMERA_STOPPED it only opens and
            // previews the next camera. The nested calls re-enter this lock, which Java monitors
            // allow.
            if (mCameraState == CameraManager.CameraState.IDLE) {
                stopPreview();
            }

            if (mCameraState == CameraManager.CameraState.PREVIEW_STOPPED) {
                releaseCamera();
            }

            mCurCameraId = CameraManager.instance().switchCamera(mCurCameraId);

            // If openCamera fails, the state stays CAMERA_STOPPED and the startPreview step below
            // is skipped.
            if (mCameraState == CameraManager.CameraState.CAMERA_STOPPED) {
                mCameraDevice = openCamera(mCurCameraId);
            }

            if (mCameraState == CameraManager.CameraState.PREVIEW_STOPPED) {
                startPreview();
            }

            // Reported whatever the outcome; after a failed open, isFrontCamera falls back to the
            // stored camera id.
            mProcessCallback.onSwitchCamera(isFrontCamera());

            GLogger.i(TAG, "switchCamera exit!mCameraState:" + mCameraState);
        }
    }

    @Override
    public void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg,
                            final TakePictureCallBack callBack, final boolean isRenderZoomIncorrect) {
        synchronized (this) {
            final CameraBusinessSettingModel businessSettingModel = CameraBusinessSettingModel.instance();
            // The live effect's zoom index is pushed to the camera parameters before capture and
            // set back to 0 in the JPEG callback.
            if (isRenderZoomIncorrect) {
                CameraSettingModel.instance().setZoom(GPULiveEffect.getZoomIndex());
                CameraSettingModel.instance().updateParameters(CameraSettings.UPDATE_PARAM_ZOOM);
            }

            // With sound off, the shutter callback is dropped, and the JPEG callback later
            // restores the ringer mode through SoundManager.
            if (!businessSettingModel.getSoundState()) {
                shutter = null;
            }
            GLogger.i("taketimetest", "takePicture");
            GLogger.i(TAG, "takePicture entermCameraState:" + mCameraState);
            // The capture is marked before the timeout is posted. The fresh generation id in arg1
            // ties that timeout to this capture.
            mCameraState = CameraManager.CameraState.SNAP_IN_PROGRESS;
            mPictureTakenFail = false;
            Message message = new Message();
            message.what = HANDLER_MSG_ID_TAKE_OVERTIME;
            message.arg1 = mCurrentMsgId.incrementAndGet();
            mHandler.sendMessageDelayed(message, TAKE_OVER_TIME);

            PictureCallback jpegCallBack = new PictureCallback() {
                public void onPictureTaken(byte[] data, Camera camera) {
                    mHandler.removeMessages(HANDLER_MSG_ID_TAKE_OVERTIME);

                    GLogger.i(TAG, "mCameraState =" + mCameraState);
                    // A release during capture sets CAMERA_STOPPED, and the result is then
                    // discarded.
                    if (mCameraState == CameraManager.CameraState.CAMERA_STOPPED) {
                        return;
                    }
                    if (isRenderZoomIncorrect) {
                        CameraSettingModel.instance().setZoom(0);
                        CameraSettingModel.instance().updateParameters(CameraSettings.UPDATE_PARAM_ZOOM);
                    }

                    if (!mPictureTakenFail) {
                        GLogger.i(TAG, "onPictureTaken entermCameraState:" + mCameraState);
                        // After a capture the state drops to PREVIEW_STOPPED, so preview has to be
                        // started again before the next shot.
                        mCameraState = CameraManager.CameraState.PREVIEW_STOPPED;

                        Size size = camera.getParameters().getPictureSize();
                        SizeInfo photoSize = new SizeInfo(size.width, size.height);
                        int orientation = Exif.getOrientation(data);
                        // The sum of the EXIF orientation and the configured JPEG orientation
                        // decides whether the sides swap. For a 4000x3000 picture, EXIF 0 plus
                        // JPEG 90 gives 90, which is not a multiple of 180, so photoSize becomes
                        // 3000x4000; 0 plus 180 keeps 4000x3000.
                        int pictureAngle = orientation
                                + CameraSettingModel.instance().getJpegOrientation();
                        if (pictureAngle % 180 == 0) {
                            photoSize.set(size.width, size.height);
                        } else {
                            photoSize.set(size.height, size.width);
                        }
                        // Data that is not JPEG is not delivered; a handler message reports
                        // FAILED_ERROR_JPG instead.
                        boolean isJpeg = Exif.isJpeg(data);
                        if (isJpeg) {
                            byte[] exifData = Exif.getExifData(data);
                            callBack.onPictureTaken(data, exifData, camera, photoSize, orientation);
                        } else {
                            mHandler.sendEmptyMessage(HANDLER_MSG_ID_ERROR_JPEG);
                        }
                    } else {
                        GLogger.i(TAG, "onPictureTaken enter with taken overtime");
                    }

                    if (!businessSettingModel.getSoundState()) {
                        SoundManager soundManager = SoundManager.getSoundManager(PgCameraApplication.getAppContext());
                        soundManager.restoreRingerMode();
                    }
                }

            };
            if (mCameraDevice != null) {
                mCameraDevice.takePicture(shutter, raw, jpeg, jpegCallBack);
            }

            GLogger.i(TAG, "takePicture exitmCameraState:" + mCameraState);
        }
    }

    /**
     * Pre-hooks run before the device call, and on-hooks run after the state has changed. All of
     * them run while the model's lock is held, on the calling thread.
     */
    public interface CameraProcessCallback {
        void preCameraOpen();

        void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraDevice);

        void onCameraOpenFail(Exception e);

        void onPreReleaseCamera();

        void onReleaseCamera();

        void preStartPreview();

        void onStartPreview();

        void onStartPreviewFail(Exception e);

        void onStopPreview();

        void onSwitchCamera(boolean isFront);
    }

    /**
     * Reason codes for onPictureTakenFail. FAILED_TIME_OUT means no JPEG arrived within
     * TAKE_OVER_TIME; FAILED_ERROR_JPG means the returned data was not JPEG.
     */
    public interface TakePictureFailCallBack {
        static final int FAILED_TIME_OUT = 1;
        static final int FAILED_ERROR_JPG = 2;

        void onPictureTakenFail(int reason);

    }

    private class CameraHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_ID_TAKE_OVERTIME:
                    // A timeout counts only if it belongs to the latest capture and the camera is
                    // still open. The flag then makes a late JPEG be dropped.
                    if (msg.arg1 == mCurrentMsgId.get() && getCameraState() != CameraManager.CameraState.CAMERA_STOPPED) {
                        GLogger.i(TAG, "on handler msg:HANDLER_MSG_TAKE_OVERTIME");
                        mPictureTakenFail = true;
                        if (mTakePictureFailCallBack != null) {
                            mTakePictureFailCallBack.onPictureTakenFail(TakePictureFailCallBack.FAILED_TIME_OUT);
                        }
                    }
                    break;

                case HANDLER_MSG_ID_ERROR_JPEG:
                    // This message is posted only from the JPEG callback, after data fails the
                    // JPEG check.
                    if (mTakePictureFailCallBack != null) {
                        mTakePictureFailCallBack.onPictureTakenFail(TakePictureFailCallBack.FAILED_ERROR_JPG);
                    }
                    break;
                default:
                    GLogger.w(TAG, "Invalid message:" + msg.what);
            }
        }
    }
}
