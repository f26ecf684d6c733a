/*
 * Feeds a JPEG held in memory as a byte array into the renderer's input slot 0, instead of reading
 * a source file, while the inherited output step still writes the result to mDstPath.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import com.renbenix.Camera360Lib.log.GLogger;

public class InputByteOutPathRendererMethodProxy extends InputPathRendererMethodProxy{
    private static final String TAG = InputByteOutPathRendererMethodProxy.class.getSimpleName();

    private byte[] mPhotoArray;

    public void setSrcDstPath(byte[] photoArray, String dstPath) {
        this.mPhotoArray = photoArray;
        this.mDstPath = dstPath;
    }

    @Override
    public boolean inputResources() {
        if(!mBaseRendererMethod.setImageFromJPEG(0, mPhotoArray)) {
            if(mActionListener != null) {
                mActionListener.fail();
            }
            GLogger.i(TAG, "setImageFromPath fail, mPath = " + mSrcPath);
            return false;
        }else {
            // The array is dropped after a successful load so it can be reclaimed, so loading
            // again needs a fresh setSrcDstPath call.
            mPhotoArray = null;
        }
        return true;
    }
}
