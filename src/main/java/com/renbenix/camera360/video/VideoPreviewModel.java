/*
 * Shows the camera preview directly on a plain SurfaceView's holder and hides the GL surface. init
 * takes the holder and registers the given callback on it, startPreview binds the camera to that
 * holder and starts it, and destroy drops the holder. preStartPreview and onPreviewFrame do
 * nothing.
 */
package com.renbenix.camera360.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;
import com.renbenix.Camera360Lib.log.GLogger;

public class VideoPreviewModel implements IPreviewModel
{
    private final static String TAG = VideoPreviewModel.class.getSimpleName();
    private SurfaceHolder mHolder;

    @Override
    public void preStartPreview()
    {

    }

    @Override
    public void destroy()
    {
        Log.d(TAG, "destroy");
        mHolder = null;
    }

    @Override
    public SurfaceHolder getSurfaceHolder()
    {
        return mHolder;
    }

    @Override
    public void init(SurfaceView surfaceView, SurfaceView surfaceForGl, Callback processCallback)
    {
        Log.d(TAG, "init");
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(processCallback);
        // The push-buffers type is needed for camera preview on old Android versions, while newer
        // versions set it automatically and ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
    }

    @Override
    public void setSurfaceVisibility(SurfaceView surfaceView, SurfaceView surfaceForGl)
    {

        GLogger.i(TAG, "setSurfaceVisibility");
        surfaceView.setVisibility(View.VISIBLE);
        if(surfaceForGl != null)
        {
            surfaceForGl.setVisibility(View.GONE);
        }
    }

    @Override
    public void startPreview(CameraManager.CameraProxy localCamera)
    {
        Log.d(TAG, "startPreview  mHolder" + mHolder);
        // The holder comes from init, so init must run before this, and the display is bound
        // before the preview starts.
        localCamera.setPreviewDisplay(mHolder);
        localCamera.startPreview();
    }

    @Override
    public void stopPreview(CameraManager.CameraProxy localCamera)
    {
        Log.d(TAG, "stopPreview");
        if (localCamera != null)
        {
            localCamera.stopPreview();
        }
    }

}
