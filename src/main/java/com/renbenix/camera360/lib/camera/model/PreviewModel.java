/*
 * Keeps one SurfaceHolder, taken from the first SurfaceView passed to init, and hands it to the
 * camera proxy when preview starts. init has to run before startPreview, because the holder is
 * null until then, and destroy sets it back to null. preStartPreview and onPreviewFrame do
 * nothing.
 */
package com.renbenix.camera360.lib.camera.model;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.lib.camera.lib.CameraManager;

public class PreviewModel implements IPreviewModel {

    private final static String TAG = PreviewModel.class.getSimpleName();
    private SurfaceHolder mHolder;

    public PreviewModel(){
    }

    @Override
    public void startPreview(CameraManager.CameraProxy cameraProxy) {
        Log.d(TAG, "startPreview" + "  mHolder" + mHolder);
        // The display surface is attached before preview starts, using the holder stored by init.
        cameraProxy.setPreviewDisplay(mHolder);
        cameraProxy.startPreview();
    }

    @Override
    public void stopPreview(CameraManager.CameraProxy cameraProxy) {
        Log.d(TAG, "stopPreview");
        // A null proxy is skipped, so stopping without an open camera does nothing.
        if (cameraProxy != null) {
            cameraProxy.stopPreview();
        }
    }

    @Override
    public void setSurfaceVisibility(SurfaceView surfaceView1, SurfaceView surfaceView2) {
        // Shows the first view, hides the second if one is given, and then stretches the first to
        // fill its parent in both width and height.
        if (surfaceView1.getVisibility() != View.VISIBLE) {
            surfaceView1.setVisibility(View.VISIBLE);
        }
        if (surfaceView2 != null) {
            surfaceView2.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams layoutParams = surfaceView1.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceView1.setLayoutParams(layoutParams);
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }


    @Override
    public void init(SurfaceView surfaceView1, SurfaceView surfaceView2, SurfaceHolder.Callback callback) {
        Log.d(TAG, "init");
        mHolder = surfaceView1.getHolder();
        mHolder.addCallback(callback);
        // The holder is asked for push-buffer type.
        mHolder.setType(
                SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void preStartPreview() {

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
        mHolder = null;
    }
}
