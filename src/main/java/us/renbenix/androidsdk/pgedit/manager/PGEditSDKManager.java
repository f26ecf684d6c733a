/*
 * Owns the image SDK's lifecycle and forwards render requests to it or to an optional GL surface
 * view. onResume creates a new SDK and onPause destroys it, so makePhoto works only between those
 * calls. Both also forward pause and resume to the surface view when one was given.
 */
package us.renbenix.androidsdk.pgedit.manager;

import android.content.Context;

import com.renbenix.camera360.photoedit.GPUEditor;
import com.renbenix.camera360.photoedit.GPUImageSdkFactory;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.androidsdk.PGRendererMethod;

public class PGEditSDKManager {
    private PGImageSDK mPGImageSDK;

    private PGGLSurfaceView mGlSurfaceView;
    private Context mContext;

    public PGEditSDKManager(Context context) {
        this(context, null);
    }

    public PGEditSDKManager(Context context, PGGLSurfaceView glSurfaceView) {
        mContext = context;
        mGlSurfaceView = glSurfaceView;
    }

    public void makePhoto(PGRendererMethod pgRendererMethod) {
        mPGImageSDK.renderAction(pgRendererMethod);
    }

    public void onPause() {
        mPGImageSDK.destroySDK();
        if (null != mGlSurfaceView) {
            mGlSurfaceView.onPause();
        }
    }

    public void onResume() {
        mPGImageSDK = new PGImageSDK(mContext, GPUEditor.EFFECT_KEY, GPUImageSdkFactory.getLoadResources());
        if (null != mGlSurfaceView) {
            mGlSurfaceView.onResume();
        }
    }

    /**
     * Needs the constructor that takes a surface view, because the single-argument constructor
     * leaves it null.
     */
    public void showPhoto(PGRendererMethod pgRendererMethod) {
        mGlSurfaceView.renderAction(pgRendererMethod);
    }
}
