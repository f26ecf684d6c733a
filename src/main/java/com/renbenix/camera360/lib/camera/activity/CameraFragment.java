/*
 * Abstract fragment that ties the camera to the fragment lifecycle. onCreate asks the subclass for
 * a CameraModel and registers itself as that model's process callback. onResume opens the camera
 * and onPause stops preview and then releases it. The model reports back through the callback
 * methods: preCameraOpen creates a fresh FocusManager, onCameraOpen stores the camera in the
 * shared CameraSettingModel singleton, and the start and stop preview callbacks resume or pause
 * focusing. Each helper acts only when the model's CameraState allows that step, so calls made in
 * the wrong state do nothing.
 */
package com.renbenix.camera360.lib.camera.activity;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.CameraManager.CameraState;
import com.renbenix.camera360.lib.camera.lib.FocusManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public abstract class CameraFragment extends BaseFragment implements
		SurfaceHolder.Callback, Camera.PreviewCallback,
		CameraModel.CameraProcessCallback {

	private static final String TAG = CameraFragment.class.getSimpleName();
	/**
	 * This is null until preCameraOpen first runs, and it is replaced on every open.
	 */
	protected FocusManager mFocusManager;
	private CameraModel mCameraModel;

	protected CameraModel getCameraModel() {
		return mCameraModel;
	}
	
	/**
	 * This is called once from onCreate. It must not return null, because setCameraProcessCallback
	 * is called on the result straight away.
	 */
	protected abstract CameraModel initCameraModel();
	protected abstract boolean needEnablePreviewCallback();
	
	@Override
	public void onCameraOpen(int cameraId, CameraManager.CameraProxy camera) {
		// The camera id, the proxy and a JPEG orientation reset to 0 are written into the
		// process-wide settings singleton, so other code reads the current camera from there.
		CameraSettingModel cameraSettingModel = CameraSettingModel.instance();
		cameraSettingModel.setCameraId(cameraId, getActivity());
		cameraSettingModel.setCamera(camera);
		cameraSettingModel.setJpegOrientation(0);
	}

	@Override
	public void onCameraOpenFail(Exception ex) {
		GLogger.d(TAG, "onCameraOpenFail:" + ex + ", at time:" + System.currentTimeMillis());
        // Either button finishes the host activity, so this screen cannot continue without a
        // camera.
        BSDialogUtils.showDialogNoTitle(
                getActivity(),
                R.string.cannot_connect_camera,
                R.string.confirm,
                R.string.cancel, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                },new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }
        ).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLogger.d(TAG, "onCreate");
		mCameraModel = initCameraModel();
		mCameraModel.setCameraProcessCallback(this);
	}
	
    @Override
    public void onPause() {
        super.onPause();
        GLogger.d(TAG, "onPause");
        // releaseCamera acts only in the PREVIEW_STOPPED state, so whether the camera is released
        // depends on the state that stopPreview leaves behind.
        stopPreview();
		releaseCamera();
    }
    
	@Override
	public void onPreReleaseCamera() {
		GLogger.i(TAG, "onPreReleaseCamera");
		// The null check covers a release that happens before any open created the FocusManager.
		// Marking focus as released and stopping its sensor happens before the camera goes away.
		if(mFocusManager != null) {
			mFocusManager.setCameraRelease(true);
			mFocusManager.resetSensorValue();
			mFocusManager.stopSensor();
		}	
		// Camera settings are backed up before every release.
		CameraBusinessSettingModel.backupCameraSettings();
	}

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }
    
	@Override
	public void onReleaseCamera() {
		GLogger.i(TAG, "onReleaseCamera");
	}

	@Override
    public void onResume() {
        super.onResume();
        GLogger.d(TAG, "onResume");
        // openCamera only proceeds from CAMERA_STOPPED, so a resume while the camera is still open
        // does nothing.
        openCamera();
    }

    @Override
    public void onStartPreview() {
    	GLogger.i(TAG, "onStartPreview");
    	// There is no null check here; this relies on preCameraOpen having already created
    	// mFocusManager.
    	mFocusManager.setPreviewPause(false);
    }

    @Override
    public void onStartPreviewFail(Exception ex) {
    	GLogger.i(TAG, "onStartPreviewFail");
    }
    
	@Override
	public void onStopPreview() {
		GLogger.i(TAG, "onStopPreview");
		mFocusManager.setPreviewPause(true);
	}

	@Override
	public void onSwitchCamera(boolean isFrontFacing) {
		GLogger.i(TAG, "onSwitchCamera, facingFront:" + isFrontFacing);
	}
	
	protected void openCamera() {
		// The id comes from the shared settings singleton, so the next open uses whatever id was
		// last stored there.
		if (mCameraModel.getCameraState() == CameraState.CAMERA_STOPPED) {
			int cameraId = CameraSettingModel.instance().getCameraId();
			mCameraModel.openCamera(cameraId);
		}
	}

	@Override
	public void preCameraOpen() {
		GLogger.i(TAG, "preCameraOpen");
		// A new FocusManager is made on each open. Setting the release flag to false undoes the
		// flag that onPreReleaseCamera set on the previous instance.
		mFocusManager = new FocusManager(getActivity());
		mFocusManager.setCameraRelease(false);
	}
	
	@Override
	public void preStartPreview() {
		GLogger.i(TAG, "preStartPreview");
		// The display orientation is fixed at 90 degrees before every preview start.
		mCameraModel.setDisplayOrientation(90);
	}
	
	protected void releaseCamera() {
		// Release is skipped in every state except PREVIEW_STOPPED.
		if (mCameraModel.getCameraState() == CameraState.PREVIEW_STOPPED) {
			mCameraModel.releaseCamera();
		}
	}
	
	protected void startPreview() {
		GLogger.i(TAG, "startPreview state = " + mCameraModel.getCameraState());
		// Preview starts only from PREVIEW_STOPPED; any other state is ignored.
		if (mCameraModel.getCameraState() == CameraState.PREVIEW_STOPPED) {
			mCameraModel.startPreview();
		}
	}

	protected void stopPreview() {
		// The model is asked to stop only in IDLE or PREVIEW_STOPPED; any other state is left
		// alone.
		if (mCameraModel.getCameraState() == CameraState.IDLE
				|| mCameraModel.getCameraState() == CameraState.PREVIEW_STOPPED) {
			mCameraModel.stopPreview();
		}
	}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GLogger.d(TAG, "surfaceChanged width=" + width + " height=" + height
                + mCameraModel.getCameraState());
        // This accepts IDLE as well as PREVIEW_STOPPED, but startPreview only proceeds from
        // PREVIEW_STOPPED, so an IDLE state gets past this check and then does nothing.
        if (mCameraModel.getCameraState() == CameraState.IDLE
                || mCameraModel.getCameraState() == CameraState.PREVIEW_STOPPED) {
            startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        GLogger.d(TAG, "surfaceCreated surfaceHolder =" + holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        GLogger.d(TAG, "surfaceDestroyed");
    }
}
