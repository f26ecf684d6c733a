package us.renbenix.androidsdk.pgedit;

import android.content.Context;
import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.GPUEditor;
import com.renbenix.camera360.photoedit.GPUImageSdkFactory;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.androidsdk.PGRendererMethod;

/**
 * 图片编辑SDK,提供依赖于Graphic库图片编辑渲染操作,通过本类所有操作均是在图片编辑
 * 提供一套图像编辑逻辑。
 *
 */
public class PGEditSDK {
    /** Android Context,作为资源获取的入口 */
    private Context mContext;
    /** PGGLSurfaceView用来显示渲染后的图片 */
    private PGGLSurfaceView mEditSurfaceView;
    /** Image渲染SDK */
    private PGImageSDK mPGImageSdk;
    /** SDK是否处于Resume状态 */
    private boolean isResume = false;
    /** {@link PGEditSDKActionListener}*/
    private PGEditSDKActionListener mActionListener;

    /**
     * SDK Action接口回调
     *
     */
    public interface PGEditSDKActionListener {
        /** SDK OnResume回调 */
        public void onResume();
    }

    /**
     *
     * @param context Android上下文
     */
    public PGEditSDK(Context context) {
        // With no surface view, changeEffect, showBitmap and showEffect cannot be used. Only the
        // PGImageSDK paths apply.
        this(null, null, context);
    }

    /**
     * 入口函数
     *
     * @param surfaceView 核心类,用来显示SDK渲染后的图片.
     * {@link PGGLSurfaceView}
     * @param listener 当PGGLSurfaceView生命周期改变时的监听接口
     * @param context Android上下文
     */
    public PGEditSDK(PGGLSurfaceView surfaceView, PGGLSurfaceView.PGGLListener listener, Context
            context) {
        mEditSurfaceView = surfaceView;
        if (mEditSurfaceView != null) {
            mEditSurfaceView.setListener(listener);
        }
        mContext = context;
    }

    /**
     * 切换效果
     * @param method 图像渲染操作
     */
    public void changeEffect(PGEditRendererMethod method) {
        // Changes the effect and renders through the surface view, whereas makeEffect renders
        // through PGImageSDK.
        method.changeEffect();
        mEditSurfaceView.renderAction(method);
    }

    /**
     * @return PGImageSDK是否正忙于执行渲染操作
     */
    public boolean isPGImageSDKBusyRunning() {
        // Requires onResume to have run at least once, since mPGImageSdk is created there.
        return mPGImageSdk.isRenderActionBusyRunning();
    }

    /**
     * @return 当前PGImageSDK对象是否已经销毁
     */
    public boolean isPGImageSDKDestroy() {
        return mPGImageSdk.isDestroy();
    }

    /**
     * @return SDK当前状态是否为resume
     */
    public boolean isResumed() {
        return isResume;
    }

    /**
     * 本方法主要是请求Graphic库，并返回效果结果
     * @param key 效果密钥
     * @param method 图像渲染操作
     * @param noEditTag 非编辑操作标识。
     * @param textureId 创建Texture ID
     * @param listener 图像渲染操作监听
     */
    public void makeEffect(String key, PGEditRendererMethod method, String noEditTag, int textureId,
            PGEditRendererMethod.PGEditRendererMethodActionListener listener) {
        method.makeEffect(key, noEditTag, textureId, listener);
        mPGImageSdk.renderAction(method);
    }

    /**
     * 生命周期，当App切换到background时调用
     */
    public void onPause() {
        isResume = false;
        if (mEditSurfaceView != null) {
            mEditSurfaceView.onPause();
        }
        // The image SDK is destroyed on every pause. onPause before the first onResume has no SDK
        // to destroy.
        if (mPGImageSdk != null) {
            mPGImageSdk.destroySDK();
        }
    }

    /**
     * 生命周期,当App切换到active时调用
     */
    public void onResume() {
        isResume = true;
        if (mEditSurfaceView != null) {
            mEditSurfaceView.onResume();
        }
        // A fresh image SDK is built on each resume to replace the one destroyed in onPause.
        mPGImageSdk = new PGEditImageSDK(mContext, GPUEditor.EFFECT_KEY, GPUImageSdkFactory
                .getLoadResources());
        if (mActionListener != null) {
            mActionListener.onResume();
            // One-shot: the listener is cleared after a single call and must be set again for the
            // next resume.
            mActionListener = null;
        }

    }

    /**
     * SDK 动作监听
     * @param listener 下一次onResume时回调一次的监听
     */
    public void setActionListener(PGEditSDKActionListener listener) {
        mActionListener = listener;
    }

    /**
     * 显示位图
     * @param bitmap 显示的位图
     * @param width 位图的宽度
     * @param height 位图的高度
     */
    public void showBitmap(Bitmap bitmap, int width, int height) {
        PGEditRendererMethod.PGEditNormalRendererMethod method = new PGEditRendererMethod
                .PGEditNormalRendererMethod(width,
                height, bitmap);
        mEditSurfaceView.renderAction(method);
    }

    /**
     * 通过PGGLSurfaceView渲染并显示效果
     *
     * @param method 图像渲染操作
     */
    public void showEffect(PGEditRendererMethod method) {
        mEditSurfaceView.renderAction(method);
    }

    /**
     * 通过PGImageSDK执行渲染操作
     * @param method 图像渲染操作。
     */
    public void showEffectForPGImageSDK(PGRendererMethod method) {
        mPGImageSdk.renderAction(method);
    }

}
