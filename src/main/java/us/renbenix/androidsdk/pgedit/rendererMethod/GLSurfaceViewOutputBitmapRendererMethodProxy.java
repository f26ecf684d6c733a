/*
 * Loads nothing and makes nothing; both input and make steps return true, so rendererAction goes
 * straight to output. The output step reads the renderer's current result as a buffer and builds
 * an ARGB_8888 Bitmap for OutputBitmapRendererMethodActionListener. It then draws that result to
 * the screen at the size from setSize.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;

public class GLSurfaceViewOutputBitmapRendererMethodProxy extends BaseRendererMethod.BaseRendererMethodProxy {

    private static final String TAG = GLSurfaceViewOutputBitmapRendererMethodProxy.class.getSimpleName();

    private int mShowPhotoWidth;
    private int mShowPhotoHeight;

    public void setSize(int w, int h) {
        this.mShowPhotoWidth = w;
        this.mShowPhotoHeight = h;
    }

    @Override
    public boolean inputResources() {
        return true;
    }

    @Override
    public boolean makePhotoAction() {
        return true;
    }

    @Override
    public void outputResources() {
        PGColorBuffer pgColorBuffer = mBaseRendererMethod.getMakedImage2Buffer();
        // With a null buffer, fail is reported and no screen draw is attempted.
        if (pgColorBuffer == null) {
            if (mActionListener != null) {
                mActionListener.fail();
            }
            GLogger.i(TAG, "pgColorBuffer is null");
        } else {
            Bitmap resultBitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(), pgColorBuffer.getImageWidth(), pgColorBuffer.getImageHeight(), Bitmap.Config.ARGB_8888);
            if (mActionListener != null) {
                ((BaseRendererMethod.OutputBitmapRendererMethodActionListener)mActionListener).success(resultBitmap);
            }
            // A failed screen draw is only logged, since the listener has already received
            // success.
            if (!mBaseRendererMethod.getMakedImage2Screen(0, 0, 0, mShowPhotoWidth, mShowPhotoHeight)) {
                GLogger.i(TAG, "getMakedImage2Screen is fail");
            }
        }
    }
}
