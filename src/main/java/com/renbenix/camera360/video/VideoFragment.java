/*
 * Binds a camera model supplied by a subclass to the fragment lifecycle and to a preview surface.
 * onCreate builds the model and registers the fragment as its process callback, onResume opens the
 * camera, surfaceChanged starts the preview, and onPause stops the preview and releases the
 * camera. Each of these steps first checks the model's CameraState and does nothing in the states
 * it does not accept. The model reports back through the callback methods, which record the opened
 * camera in VideoSettingModel, set the display orientation before preview, and close the activity
 * when the camera cannot be opened.
 */
package com.renbenix.camera360.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;

import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.video.settings.VideoSettingModel;
import com.renbenix.camera360.video.util.VideoFocusManager;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public abstract class VideoFragment extends BaseFragment implements
        Callback, CameraModel.CameraProcessCallback
{

    private static final String TAG = VideoFragment.class.getSimpleName();

    /**
     * Set in onCreate and then read by the lifecycle, surface and helper methods without a null
     * check, so none of them may run before onCreate.
     */
    protected VideoModel    mVideoModel;
    protected VideoFocusManager mVideoFocusManager;

    protected VideoModel getCameraModel()
    {
        return mVideoModel;
    }

    /**
     * Called from onCreate, and the returned model must not be null, because it is used right away
     * to register the callback.
     */
    protected abstract VideoModel initCameraModel();

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraProxy)
    {
        // The id and proxy go into the VideoSettingModel singleton, while openCamera reads the id
        // to open from CameraSettingModel instead.
        VideoSettingModel.instance().setCameraId(cameraId, getActivity());
        VideoSettingModel.instance().setCamera(cameraProxy);
    }

    @Override
    public void onCameraOpenFail(Exception ex)
    {
        GLogger.d(TAG, "onCameraOpenFail:" + ex + ", at time:" + System.currentTimeMillis());
        // The confirm and cancel buttons both finish the host activity, so a failed open ends the
        // screen when either button is pressed.
        BSDialogUtils.showDialogNoTitle(
                getActivity(),
                R.string.cannot_connect_camera,
                R.string.confirm,
                R.string.cancel,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        getActivity().finish();
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        getActivity().finish();
                    }
                }).show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GLogger.d(TAG, "onCreate");
        mVideoModel = initCameraModel();
        mVideoModel.setCameraProcessCallback(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        GLogger.d(TAG, "onPause");
        // releaseCamera runs second and acts only when the state is PREVIEW_STOPPED, and in any
        // other state it leaves the camera as it is.
        stopPreview();
        releaseCamera();
    }

    @Override
    public void onPreReleaseCamera()
    {
    }

    @Override
    public void onReleaseCamera()
    {
        GLogger.i(TAG, "onReleaseCamera");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        GLogger.d(TAG, "onResume");
        // The camera is opened only from CAMERA_STOPPED, so a resume while it is already open does
        // not open it a second time.
        openCamera();
    }

    @Override
    public void onStartPreview()
    {
        GLogger.i(TAG, "onStartPreview");
    }

    @Override
    public void onStartPreviewFail(Exception ex)
    {
        GLogger.i(TAG, "onStartPreviewFail");
    }

    @Override
    public void onStopPreview()
    {
        GLogger.i(TAG, "onStopPreview");
    }

    @Override
    public void onSwitchCamera(boolean isFrontCameraOpen)
    {
        GLogger.i(TAG, "onSwitchCamera, facingFront:" + isFrontCameraOpen);
    }

    protected void openCamera()
    {
        if (mVideoModel.getCameraState() == CameraManager.CameraState.CAMERA_STOPPED)
        {
            int cameraId = CameraSettingModel.instance().getCameraId();
            mVideoModel.openCamera(cameraId);
        }
    }

    @Override
    public void preCameraOpen()
    {
        GLogger.i(TAG, "preCameraOpen");
        // A new focus manager is created each time the camera is about to open, and it replaces
        // the previous one.
        mVideoFocusManager = new VideoFocusManager(getActivity());

    }

    @Override
    public void preStartPreview()
    {
        GLogger.i(TAG, "preStartPreview");
        int degree = 0;
        // The rotation comes from the business settings, which keep separate values for the front
        // and back camera, and it is applied before the preview starts.
        if (mVideoModel.isFrontCamera())
        {
            degree = CameraBusinessSettingModel.instance().getFrontPreviewAdjustDegree();
        } else
        {
            degree = CameraBusinessSettingModel.instance().getBackPreviewAdjustDegree();
        }
        mVideoModel.setDisplayOrientation(degree);
    }

    protected void releaseCamera()
    {
        if (mVideoModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED)
        {
            mVideoModel.releaseCamera();
        }
    }

    protected void startPreview()
    {
        GLogger.i(TAG, "startPreview state = " + mVideoModel.getCameraState());
        if (mVideoModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED)
        {
            mVideoModel.startPreview();
        }
    }

    protected void stopPreview()
    {
        if (mVideoModel.getCameraState() == CameraManager.CameraState.IDLE
                || mVideoModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED)
        {
            mVideoModel.stopPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        GLogger.d(TAG, "surfaceChanged width=" + width + " height=" + height + mVideoModel.getCameraState());
        // startPreview itself acts only in PREVIEW_STOPPED, so when the state here is IDLE the
        // call logs the state and returns without starting the preview.
        if (mVideoModel.getCameraState() == CameraManager.CameraState.IDLE || mVideoModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED)
        {
            startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        GLogger.d(TAG, "surfaceCreated surfaceHolder =" + holder);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        GLogger.d(TAG, "surfaceDestroyed");

    }
}
