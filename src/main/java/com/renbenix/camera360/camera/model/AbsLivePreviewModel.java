/*
 * Base for live camera preview models. It keeps the render settings (render type, effect alias,
 * scene template, preview buffer) and pushes them into a GPULiveEffect once one exists. Setters
 * store their value and forward it only when the effect is present. setGLSurfaceView creates the
 * effect once and passes it any buffer set earlier, and initRenderParams reapplies the stored
 * settings for the current camera facing. Subclasses supply surface setup and camera start and
 * stop, and call setGLSurfaceView before setPreviewSize or getBuffer.
 */
package com.renbenix.camera360.camera.model;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;
import com.renbenix.camera360.photoedit.GPULiveEffect;
import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGRendererMethod;

public abstract class AbsLivePreviewModel implements IPreviewModel, Camera.PreviewCallback {
    private final static String TAG = AbsLivePreviewModel.class.getSimpleName();
    private byte[] mPreviewBuffer;
    private GPULiveEffect mLiveEffect;
    /**
     * Defaults until changed: normal rendering with the effect alias "C360_None", and no scene
     * template.
     */
    private PGRendererMethod.EM_MAKE_TYPE mRenderType = PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL;
    private String mScenePath;
    private String mSceneParam;
    private String mEffect = "C360_None";

    public SurfaceHolder getSurfaceHolder() {
        return null;
    }

    /**
     * 重置渲染参数
     *
     * @param isFront 是否前置摄像头
     */
    protected void initRenderParams(boolean isFront) {
        // Before setGLSurfaceView has run there is nothing to configure. The stored values are
        // applied on a later call, such as from startPreview.
        if (mLiveEffect == null) {
            return;
        }

        // Normal rendering sets the effect alias and a mirror value taken from the front or back
        // adjust degree in business settings. Any other render type uses the fixed mirror value 7
        // and loads the scene template instead.
        if (mRenderType == PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL) {
            mLiveEffect.setEffectAlias(mEffect);
            if (isFront) {
                mLiveEffect.setMirror(CameraBusinessSettingModel.instance().getRenderFrontPreviewAdjustDegree());
            } else {
                mLiveEffect.setMirror(CameraBusinessSettingModel.instance().getRenderBackPreviewAdjustDegree());
            }
        } else {
            mLiveEffect.setMirror(7);
            mLiveEffect.loadTemplate(mScenePath, mSceneParam);
        }
        mLiveEffect.setFront(isFront);

        mLiveEffect.setRenderType(mRenderType);
    }

    @Override
    public abstract void init(SurfaceView hideSurface, SurfaceView liveSurface, SurfaceHolder.Callback callback);

    @Override
    public abstract void preStartPreview();

    @Override
    public abstract void setSurfaceVisibility(SurfaceView hideSurface, SurfaceView liveSurface);

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mLiveEffect != null) {
            mLiveEffect.makePreview();
        } else {
            GLogger.e(TAG, "stop live effect, mLiveEffect:" + mLiveEffect);
        }
    }

    @Override
    public abstract void startPreview(CameraManager.CameraProxy cameraProxy);

    @Override
    public abstract void stopPreview(CameraManager.CameraProxy cameraProxy);

    @Override
    public abstract void destroy();

    public void resetRenderParams(boolean isFront) {
        initRenderParams(isFront);
    }

    public void setBuffer(byte[] buffer) {
        GLogger.i(TAG, "setBuffer buffer = " + (buffer == null ? 0 : buffer.length));
        mPreviewBuffer = buffer;
        if (mLiveEffect != null) {
            mLiveEffect.setBuffer(mPreviewBuffer);
        }
    }

    /**
     * Reads the buffer back from the effect rather than from mPreviewBuffer, so setGLSurfaceView
     * must have run first.
     */
    protected byte[] getBuffer() {
        return mLiveEffect.getBuffer();
    }

    public void setRenderType(PGRendererMethod.EM_MAKE_TYPE type) {
        mRenderType = type;
        if (mLiveEffect != null) {
            mLiveEffect.setRenderType(mRenderType);
        }
    }

    /**
     * The meaning of args depends on the render type at call time. Normal rendering reads args[0]
     * as the effect alias; otherwise args[0] is the scene path and args[1] the scene param. To
     * have the arguments read correctly, call setRenderType before setEffect.
     */
    public void setEffect(Object... args) {
        // add checker ensure that mLiveEffect is not null
        if (mRenderType == PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL) {
            mEffect = (String) args[0];
            if (mLiveEffect != null) {
                mLiveEffect.setEffectAlias(mEffect);
            }
        } else {
            mScenePath = (String) args[0];
            mSceneParam = (String) args[1];
            if (mLiveEffect != null) {
                mLiveEffect.loadTemplate(mScenePath, mSceneParam);
            }
        }
    }

    /**
     * Only the first call creates the effect; later calls, even with a different view, keep the
     * existing one.
     */
    protected void setGLSurfaceView(PGGLSurfaceView mGLSurfaceView) {
        if (mLiveEffect == null) {
            mLiveEffect = new GPULiveEffect(mGLSurfaceView);
            if (mPreviewBuffer != null) {
                mLiveEffect.setBuffer(mPreviewBuffer);
            }
        }
    }

    /**
     * Mirror and orientation are not stored, so values set before the effect exists are dropped.
     * initRenderParams also overwrites the mirror.
     */
    public void setMirror(int mirror) {
        if (mLiveEffect != null) {
            mLiveEffect.setMirror(mirror);
        }
    }

    public void setOrientation(int orientation) {
        if (mLiveEffect != null) {
            mLiveEffect.setOrientation(orientation);
        }
    }

    /**
     * Dereferences the effect directly, so it must follow setGLSurfaceView.
     */
    protected void setPreviewSize(int previewWidth, int previewHeight) {
        mLiveEffect.setPreviewSize(previewWidth, previewHeight);
    }
}
