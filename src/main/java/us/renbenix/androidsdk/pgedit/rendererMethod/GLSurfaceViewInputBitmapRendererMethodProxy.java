/*
 * Loads a Bitmap into slot 0 and, after making, draws the result to the screen at the origin. The
 * drawing size comes from setShowWidthHeight. Success is reported through
 * OutputRendererMethodActionListener, so the listener must be of that type.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

public class GLSurfaceViewInputBitmapRendererMethodProxy extends BaseRendererMethod.BaseRendererMethodProxy {

    private static final String TAG = GLSurfaceViewInputBitmapRendererMethodProxy.class.getSimpleName();

    private Bitmap mBitmap;
    private int mShowHeight;
    private int mShowWidth;

    public void setShowWidthHeight(int width, int height) {
        this.mShowWidth = width;
        this.mShowHeight = height;
    }

    public GLSurfaceViewInputBitmapRendererMethodProxy() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * Failure here is only logged; because rendererAction then returns early, the listener is not
     * told.
     */
    @Override
    public boolean inputResources() {
        if (!mBaseRendererMethod.setImageFromBitmap(0, mBitmap)) {
            GLogger.i(TAG, "setImageFromBitmap fail, mBitmap = " + mBitmap);
            return false;
        }
        return true;
    }

    @Override
    public void outputResources() {
        // If setShowWidthHeight was never called, both sizes are the int default 0.
        if (!mBaseRendererMethod.getMakedImage2Screen(0, 0, 0, mShowWidth, mShowHeight)) {
            if (mActionListener != null) {
                mActionListener.fail();
            }
            GLogger.i(TAG, "getMakedImage2Screen is fail");
        } else {
            if (mActionListener != null) {
                ((BaseRendererMethod.OutputRendererMethodActionListener)mActionListener).success();
            }
        }
    }

}
