package com.renbenix.camera360.lib.camera.model;

import android.content.Context;
import android.hardware.Camera;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;

/**
 * parent class of camera controller which is based on android official camera api
 * 
 * 
 */
public interface ICameraModel {


    public void cancelAutoFocus();

    public void autoFocus(final Camera.AutoFocusCallback autoFocus);

    /**
     * The jpeg stage uses TakePictureCallBack rather than a plain PictureCallback, so it can also
     * pass a thumbnail, size and sensor degree.
     */
    public void takePicture(Camera.ShutterCallback shutter,
            Camera.PictureCallback raw,
            Camera.PictureCallback postview, final TakePictureCallBack jpeg, final boolean isShowCamera);

    public void cancelTakePicture();

    public void setDisplayOrientation(int degrees);

    /**
     * open camera
     * 
     * @param cameraId Camera ID
     */
    public CameraManager.CameraProxy openCamera(int cameraId);

    /**
     * start camera preview
     */
    public void startPreview();

    /**
     * stop camera preview
     */
    public void stopPreview();

    /**
     * release the camera and its resources to other Apps
     */
    public void releaseCamera();

    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb);

    public void addCallbackBuffer(byte[] buffer);

    public void makePreviewPicture(byte[] data, Camera camera);

    /**
     * The camera state is held by the model and read back through getCameraState.
     */
    public void setCameraState(CameraManager.CameraState cameraState);

    public CameraManager.CameraState getCameraState();

    public void switchCamera(Context context);

    /**
     * Delivers the picture bytes together with a thumbnail, the picture size info and the sensor
     * rotation in degrees.
     */
    public interface TakePictureCallBack {
        void onPictureTaken(byte[] data, byte[] thumbData, Camera camera, SizeInfo pictureSizeInfo,
                int sensorDegree);
    }


}
