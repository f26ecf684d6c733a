/*
 * Runs the two-pass tilt-shift render for the bitmap proxy that MakePhotoProcess picks when the
 * source is smaller than MAKE_PHOTO_MIN_SIZE. The first GPU command and first parameter map are
 * rendered at a size capped by firstMaxMakeSize, and that result is passed on as input 1. The
 * pre-rotated bitmap is then set into slot 0 again and the main command with its parameters
 * produces the final image, which the listener from MakePhotoProcess writes to dstPath.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.pgedit.bean.ParamsBean;
import us.renbenix.androidsdk.pgedit.bean.TiltShiftMakePhotoBean;

public class TiltShiftInputBitmapRendererMethodProxy extends InputBitmapRendererMethodProxy {
    private final static String TAG = TiltShiftInputBitmapRendererMethodProxy.class.getSimpleName();

    @Override
    public boolean makePhotoAction() {
        // mMakePhotoBean must be a TiltShiftMakePhotoBean, or this cast throws ClassCastException.
        TiltShiftMakePhotoBean tiltShiftMakePhotoBean = (TiltShiftMakePhotoBean) mMakePhotoBean;
        if(!mBaseRendererMethod.setEffect(tiltShiftMakePhotoBean.getFirstGpuCmd())) {
            GLogger.i(TAG, "setEffect fail, gpu = " + tiltShiftMakePhotoBean.getFirstGpuCmd());
            return false;
        }
        // The cap comes from setFirstMaxMakeSize in
        // MakePhotoProcess.getMakeTiltShiftBigPhotoRendererMethod; rotation stays 0 because the
        // bitmap was already rotated.
        if(!mBaseRendererMethod.adjustImage(0, false, 0, null, false, false, tiltShiftMakePhotoBean.getFirstMaxMakeSize(), true)) {
            GLogger.i(TAG, "adjust Image fail");
            return false;
        }
        // Any failed first-pass parameter stops the loop and aborts the render before make.
        boolean isSeted = true;
        for(ParamsBean paramsBean : tiltShiftMakePhotoBean.getFirstParamsMap().values()) {
            if(!mBaseRendererMethod.setEffectParams(paramsBean.getEffectKey(),paramsBean.getParams())) {
                GLogger.i(TAG, "setEffectParams fail, effectKey = " + paramsBean.getEffectKey() + ", params = " + paramsBean.getParams());
                isSeted = false;
                break;
            }
        }
        if (!isSeted) {
            return false;
        }
        if (!mBaseRendererMethod.make()) {
            GLogger.i(TAG, "make fail");
            return false;
        }
        // Passes the first pass's output to the second effect as input 1.
        mBaseRendererMethod.setResultImageToInput(1);
        // The stored bitmap is set into slot 0 directly instead of calling inputResources, so
        // getBitmap must still return it at this point.
        if(!mBaseRendererMethod.setImageFromBitmap(0, getBitmap())){
            GLogger.i(TAG, "inputResources fail");
            return false;
        }
        if(!mBaseRendererMethod.setEffect(mMakePhotoBean.getGpuCmd())) {
            GLogger.i(TAG, "setEffect fail, gpu = " + mMakePhotoBean.getGpuCmd());
            return false;
        }
        // The second pass uses the main parameter map, and a single failure again aborts before
        // make.
        isSeted = true;
        for(ParamsBean paramsBean : mMakePhotoBean.getParamsMap().values()) {
            if(!mBaseRendererMethod.setEffectParams(paramsBean.getEffectKey(),paramsBean.getParams())) {
                GLogger.i(TAG, "setEffectParams fail, effectKey = " + paramsBean.getEffectKey() + ", params = " + paramsBean.getParams());
                isSeted = false;
                break;
            }
        }
        if (!isSeted) {
            return false;
        }
        if (!mBaseRendererMethod.make()) {
            GLogger.i(TAG, "make fail");
            return false;
        }
        return true;
    }
}
