/*
 * Renders the camera preview through a GL surface view. init requires the GL view to be a
 * PGGLSurfaceView and registers the caller's holder callback on it. preStartPreview hands that
 * view and the configured preview size to the base live-preview model. startPreview binds a new
 * SurfaceTexture to the camera before starting it. The SurfaceTexture is the state shared between
 * startPreview and destroy: each new preview replaces and releases the previous texture, and
 * destroy releases the last one.
 */
package com.renbenix.camera360.camera.model;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.ApiHelper;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;

import us.renbenix.androidsdk.PGGLSurfaceView;

/**
 * 将预览效果渲染到屏幕surfaceView中显示出来
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LivePreviewModelAfterHoneycomb extends AbsLivePreviewModel {

    private static final String TAG = LivePreviewModelAfterHoneycomb.class.getSimpleName();
    /**
     * Fallback texture name, used when the GL view reports -1 for its own texture name.
     */
    private static final int TEXTURE_NAME = 1;
    private PGGLSurfaceView mPgglSurfaceView;
    private SurfaceTexture mSurfaceTexture;

    @Override
    public void init(SurfaceView surfaceView, SurfaceView glSurfaceView, SurfaceHolder.Callback previewCallback) {
        // Any other view type throws a RuntimeException, so later methods can rely on
        // mPgglSurfaceView being set once init has returned.
        if (glSurfaceView instanceof PGGLSurfaceView) {
            mPgglSurfaceView = (PGGLSurfaceView) glSurfaceView;
            mPgglSurfaceView.getHolder().addCallback(previewCallback);
        } else {
            throw new RuntimeException("must use PGGLSurfaceView as live surfaceView");
        }
    }


    @Override
    public void preStartPreview() {
        // Reads the size from the shared settings singleton, so the renderer gets whatever preview
        // size is configured there at this moment.
        SizeInfo previewSize = CameraSettingModel.instance().getPreviewSize();
        setGLSurfaceView(mPgglSurfaceView);
        setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
    }

    @Override
    public void setSurfaceVisibility(SurfaceView surfaceView, SurfaceView glSurfaceView) {
        surfaceView.setVisibility(View.GONE);
        glSurfaceView.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void startPreview(CameraManager.CameraProxy cameraProxy) {
        GLogger.d(TAG, "startPreview mSurfaceTexture " + mSurfaceTexture);
        int facing = cameraProxy.getFacing();
        // Passes true for a front-facing camera and false for any other facing.
        initRenderParams(facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        try {
            int surfaceTextureName = mPgglSurfaceView.getSurfaceTextureName();
            surfaceTextureName = surfaceTextureName == -1 ? TEXTURE_NAME : surfaceTextureName;
            // The old texture is kept until the camera has been attached to the new one, so the
            // camera is never left pointing at a released texture.
            SurfaceTexture oldSurfaceTexture = mSurfaceTexture;
            mSurfaceTexture = new SurfaceTexture(surfaceTextureName);
            cameraProxy.setPreviewTexture(mSurfaceTexture);
            // SurfaceTexture.release() exists only from API 14, hence the version check; on older
            // versions the old texture is simply dropped.
            if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && oldSurfaceTexture != null) {
                oldSurfaceTexture.release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        cameraProxy.startPreview();
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void destroy() {
        // Clears the base model's buffer before the texture is released.
        setBuffer(null);
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH && mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void stopPreview(CameraManager.CameraProxy cameraProxy) {
        GLogger.d(TAG, "stopPreview start");
        // A null proxy means there is nothing to stop, so the call does nothing.
        if (cameraProxy == null) {
            return;
        }
        cameraProxy.stopPreview();
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        // This model draws through the GL view, so it exposes no SurfaceHolder and returns null.
        return null;
    }
}
