/*
 * Live preview in which the camera draws into a hidden SurfaceView's holder, shrunk to 1x1, while
 * the PGGLSurfaceView shows the rendered output. The calls are expected in this order: init stores
 * the holder and GL view; setSurfaceVisibility shapes the views; preStartPreview creates the
 * effect and sets its preview size from camera settings. startPreview then applies the render
 * settings for the camera's facing and starts the camera on the hidden holder. destroy clears the
 * preview buffer through setBuffer(null).
 */
package com.renbenix.camera360.camera.model;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGGLSurfaceView;

public class LivePreviewModel extends AbsLivePreviewModel {
    private static final String TAG = LivePreviewModel.class.getSimpleName();
    private SurfaceHolder mHolder;
    private PGGLSurfaceView mPgglSurfaceView;

    @Override
    public void init(SurfaceView hideSurface, SurfaceView liveSurface, SurfaceHolder.Callback callback) {
        // Only a PGGLSurfaceView can serve as the live view; anything else throws a
        // RuntimeException before any state is stored.
        if (liveSurface instanceof PGGLSurfaceView) {
            mHolder = hideSurface.getHolder();
            mHolder.addCallback(callback);
            // Push buffers were required for camera preview surfaces on older Android versions;
            // newer versions ignore this setting.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mPgglSurfaceView = (PGGLSurfaceView) liveSurface;
        } else {
            throw new RuntimeException("must use PGGLSurfaceView as live surfaceView");
        }
    }

    @Override
    public void preStartPreview() {
        // The effect must be created before setPreviewSize, which dereferences it.
        SizeInfo sizeInfo = CameraSettingModel.instance().getPreviewSize();
        setGLSurfaceView(mPgglSurfaceView);
        setPreviewSize(sizeInfo.getWidth(), sizeInfo.getHeight());
    }

    @Override
    public void setSurfaceVisibility(SurfaceView hideSurface, SurfaceView liveSurface) {
        // The hidden view stays VISIBLE because a SurfaceView only has a surface while shown, and
        // at 1x1 it takes no visible room. Its parent must use RelativeLayout params, or the cast
        // fails.
        hideSurface.setVisibility(View.VISIBLE);
        liveSurface.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) hideSurface.getLayoutParams();
        layoutParams.width = 1;
        layoutParams.height = 1;
        hideSurface.setLayoutParams(layoutParams);
    }

    @Override
    public void startPreview(CameraManager.CameraProxy cameraProxy) {
        GLogger.d(TAG, "startPreview");
        // The render settings follow the camera's facing, so front and back use different mirror
        // adjust degrees.
        boolean front = cameraProxy.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        initRenderParams(front);
        cameraProxy.setPreviewDisplay(mHolder);
        cameraProxy.startPreview();
    }

    @Override
    public void stopPreview(CameraManager.CameraProxy cameraProxy) {
        GLogger.i(TAG, "stopPreview start");
        // A null proxy is skipped.
        if (cameraProxy != null) {
            cameraProxy.stopPreview();
        }
    }

    @Override
    public void destroy() {
        // Passing null also forwards null to the effect when one exists.
        setBuffer(null);
    }
}
