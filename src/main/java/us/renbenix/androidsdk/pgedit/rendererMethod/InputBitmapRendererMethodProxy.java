/*
 * Loads a Bitmap into slot 0 and, after making, returns the result as a new ARGB_8888 Bitmap
 * through OutputBitmapRendererMethodActionListener. Failures while loading input or reading the
 * result are reported through fail.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;

public class InputBitmapRendererMethodProxy extends BaseRendererMethod.BaseRendererMethodProxy {

    private static final String TAG = InputBitmapRendererMethodProxy.class.getSimpleName();

    private Bitmap mBitmap;

    /**
     * Returns the input bitmap as set, not the made result.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public InputBitmapRendererMethodProxy() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    @Override
    public boolean inputResources() {
        // A null mBitmap fails here. rendererAction then returns before makePhotoFinish, so the
        // listener is told of the failure here.
        if (mBaseRendererMethod.setImageFromBitmap(0, mBitmap)) {
            return true;
        } else {
            if (mActionListener != null) {
                mActionListener.fail();
            }
            GLogger.i(TAG, "setImageFromBitmap fail, mBitmap = " + mBitmap);
            return false;
        }
    }

    @Override
    public void outputResources() {
        PGColorBuffer pgColorBuffer = mBaseRendererMethod.getMakedImage2Buffer();
        // A null result buffer counts as failure even though making itself succeeded.
        if (pgColorBuffer == null) {
            if (mActionListener != null) {
                mActionListener.fail();
            }
            GLogger.i(TAG, "getMakedImage2Buffer is null");
        } else {
            // Width and height come from the buffer, not from the input bitmap, so a resize or
            // crop in adjustImage shows in the result.
            Bitmap resultBitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(), pgColorBuffer.getImageWidth(), pgColorBuffer.getImageHeight(), Bitmap.Config.ARGB_8888);
            if (mActionListener != null) {
                ((BaseRendererMethod.OutputBitmapRendererMethodActionListener)mActionListener).success(resultBitmap);
            }
        }
    }
}
