/*
 * Contract for a component that owns the preview surface: init binds a SurfaceView's holder and
 * callback, startPreview and stopPreview drive a camera proxy against that holder, and destroy
 * releases it.
 */
package com.renbenix.camera360.lib.camera.model;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renbenix.camera360.lib.camera.lib.CameraManager;

public interface IPreviewModel {

    void startPreview(CameraManager.CameraProxy cameraProxy);
    void stopPreview(CameraManager.CameraProxy cameraProxy);
    void setSurfaceVisibility(SurfaceView surfaceView1, SurfaceView surfaceView2);
    SurfaceHolder getSurfaceHolder();
    void init(SurfaceView surfaceView1, SurfaceView surface2, SurfaceHolder.Callback callback);
    void preStartPreview();
    void onPreviewFrame(byte[] data, Camera camera);
    void destroy();


}
