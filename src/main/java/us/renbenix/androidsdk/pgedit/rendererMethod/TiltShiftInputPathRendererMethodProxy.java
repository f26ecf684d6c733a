/*
 * Renders a photo in two passes through the shared renderer `mBaseRendererMethod`. The first pass
 * applies the first GPU command, the image adjustment limited by the first max size, and the first
 * effect parameters, then makes an image. That result goes into input 1, the source file is
 * reloaded into input 0, and the second command, adjustment limited by the destination size, and
 * parameters are applied before a second make. Any failing step is logged and ends the method with
 * false.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.pgedit.bean.ParamsBean;
import us.renbenix.androidsdk.pgedit.bean.TiltShiftMakePhotoBean;

public class TiltShiftInputPathRendererMethodProxy  extends InputPathRendererMethodProxy {

    private static final String TAG = TiltShiftInputPathRendererMethodProxy.class.getSimpleName();
    @Override
    public boolean makePhotoAction() {
        // The inherited bean is cast here, so it must be a `TiltShiftMakePhotoBean` or this throws
        // `ClassCastException`.
        TiltShiftMakePhotoBean mMakePhotoBean = (TiltShiftMakePhotoBean) this.mMakePhotoBean;
        if (!mBaseRendererMethod.setEffect(mMakePhotoBean.getFirstGpuCmd())) {
            GLogger.i(TAG, "first setEffect fail, gpu = " + mMakePhotoBean.getFirstGpuCmd());
            return false;
        }
        // The second argument is true for rotations such as 90 or 270 and false for 0 or 180.
        if (!mBaseRendererMethod.adjustImage(0, mMakePhotoBean.getRotate() != 180 && mMakePhotoBean.getRotate() != 0, mMakePhotoBean.getRotate(), mMakePhotoBean.getPGRect(), mMakePhotoBean.getMirrorX(), mMakePhotoBean.getMirrorY(), mMakePhotoBean.getFirstMaxMakeSize(), true)) {
            GLogger.i(TAG, "first adjust Image fail");
            return false;
        }
        boolean successful = true;
        // The loop stops at the first parameter set the renderer rejects. An empty map leaves
        // `successful` true, so the make still runs.
        for (ParamsBean paramsBean : mMakePhotoBean.getFirstParamsMap().values()) {
            if (!mBaseRendererMethod.setEffectParams(paramsBean.getEffectKey(), paramsBean.getParams())) {
                successful = false;
                GLogger.i(TAG, "first setEffectParams fail, effectKey = " + paramsBean.getEffectKey() + ", params = " + paramsBean.getParams());
                break;
            }
        }
        if (!successful) {
            return false;
        }
        if (!mBaseRendererMethod.make()) {
            GLogger.i(TAG, "first make fail");
            return false;
        }
        // The first pass's result is placed in input 1 before the source is reloaded into input 0.
        // The second pass then has both images available.
        mBaseRendererMethod.setResultImageToInput(1);
        if (!mBaseRendererMethod.setImageFromPath(0, mSrcPath)) {
            GLogger.i(TAG, "inputResources fail");
            return false;
        }
        if (!mBaseRendererMethod.setEffect(mMakePhotoBean.getGpuCmd())) {
            GLogger.i(TAG, "setEffect fail, gpu = " + mMakePhotoBean.getGpuCmd());
            return false;
        }
        // Uses the same rotation, rect and mirroring as the first pass, but the size limit is
        // `getDstMaxWH` instead of the first max size.
        if (!mBaseRendererMethod.adjustImage(0, mMakePhotoBean.getRotate() != 180 && mMakePhotoBean.getRotate() != 0, mMakePhotoBean.getRotate(), mMakePhotoBean.getPGRect(), mMakePhotoBean.getMirrorX(), mMakePhotoBean.getMirrorY(), mMakePhotoBean.getDstMaxWH(), true)) {
            GLogger.i(TAG, "first adjust Image fail");
            return false;
        }
        successful = true;
        for (ParamsBean paramsBean : mMakePhotoBean.getParamsMap().values()) {
            if (!mBaseRendererMethod.setEffectParams(paramsBean.getEffectKey(), paramsBean.getParams())) {
                successful = false;
                GLogger.i(TAG, "setEffectParams fail, effectKey = " + paramsBean.getEffectKey() + ", params = " + paramsBean.getParams());
                break;
            }
        }
        if (!successful) {
            return false;
        }
        if (!mBaseRendererMethod.make()) {
            GLogger.i(TAG, "make fail");
            return false;
        }
        // True is reached only after both make calls succeed.
        return true;
    }
}
