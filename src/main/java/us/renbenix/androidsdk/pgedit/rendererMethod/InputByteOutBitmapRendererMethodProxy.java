/*
 * Loads JPEG bytes into slot 0 instead of a Bitmap, and keeps the inherited Bitmap output.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import com.renbenix.Camera360Lib.log.GLogger;

public class InputByteOutBitmapRendererMethodProxy extends InputBitmapRendererMethodProxy {

    private static final String TAG = InputByteOutPathRendererMethodProxy.class.getSimpleName();

    private byte[] mPhotoArray;


    public void setArray(byte[] data) {
        this.mPhotoArray = data;
    }

    @Override
    public boolean inputResources() {
        // A failed load calls fail here because rendererAction will return before makePhotoFinish.
        if (mBaseRendererMethod.setImageFromJPEG(0, mPhotoArray)) {
            // The byte array is released after a successful load, so setArray must be called again
            // before each render.
            mPhotoArray = null;
            return true;
        } else {
            if (mActionListener != null) {
                mActionListener.fail();
            }
            GLogger.i(TAG, "setImageFromJPEG fail");
            return false;
        }
    }
}
