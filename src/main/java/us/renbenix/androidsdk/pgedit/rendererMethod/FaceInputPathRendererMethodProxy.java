/*
 * Renders a path-based input with optional rotation and up to three chained face steps. A non-zero
 * rotate first runs makeEffectNormalForRotate. If any face step is configured, that rotated result
 * is copied into slot 0 and the face chain runs on it. With rotate 0, the face chain runs
 * directly, or makeEffectNormal runs when no face step is configured. The face bean must be set
 * before rendering.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import us.renbenix.androidsdk.pgedit.bean.FaceMakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PortraitSkinMakePhotoBean;

public class FaceInputPathRendererMethodProxy extends InputPathRendererMethodProxy {

    private FaceMakePhotoBean mFaceMakePhotoBean;

    /**
     * Runs face lift, portrait skin and face effect in that order, each only with a non-null gpu
     * command, feeding each result back through slot 0. Unlike the bitmap proxies, it has no
     * fallback and returns true when nothing runs. Callers therefore invoke it only when at least
     * one command is non-null.
     */
    private boolean makeFaceEffect() {

        boolean hasMakeTypeTwoPhoto = false;
        MakePhotoBean faceMakePhotoBean = mFaceMakePhotoBean.mFaceLiftMakePhotoBean;
        if (faceMakePhotoBean.getGpuCmd() != null) {
            hasMakeTypeTwoPhoto = true;
            if (!MakePhotoProcess.makePhotoNormal(mBaseRendererMethod, faceMakePhotoBean)) {
                return false;
            }
        }

        PortraitSkinMakePhotoBean portraitSkinMakePhotoBean = mFaceMakePhotoBean.mPortraitSkinPhotoBean;
        if (portraitSkinMakePhotoBean.getGpuCmd() != null) {
            if (hasMakeTypeTwoPhoto) {
                mBaseRendererMethod.setResultImageToInput(0);
            }
            if (!MakePhotoProcess.makePortraitSkinPhoto(mBaseRendererMethod, portraitSkinMakePhotoBean)) {
                return false;
            }
            hasMakeTypeTwoPhoto = true;
        }

        MakePhotoBean faceEffectPhotoBean = mFaceMakePhotoBean.mFaceEffectPhotoBean;
        if (faceEffectPhotoBean.getGpuCmd() != null) {
            if (hasMakeTypeTwoPhoto) {
                mBaseRendererMethod.setResultImageToInput(0);
            }
            // The last step does not update the flag because no step follows it.
            if (!MakePhotoProcess.makePhotoNormal(mBaseRendererMethod, faceEffectPhotoBean)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean makePhotoAction() {
        // For example, with rotate 90 and only the skin command set, the image is rotated first,
        // the rotated result goes to slot 0, and then the skin step runs on it.
        if (mFaceMakePhotoBean.rotate != 0) {
            if (!MakePhotoProcess.makeEffectNormalForRotate(mBaseRendererMethod, mFaceMakePhotoBean.rotate)) {
                return false;
            }
            // With no face step, the rotated image is the final result.
            if (mFaceMakePhotoBean.mFaceLiftMakePhotoBean.getGpuCmd() == null
                    && mFaceMakePhotoBean.mPortraitSkinPhotoBean.getGpuCmd() == null
                    && mFaceMakePhotoBean.mFaceEffectPhotoBean.getGpuCmd() == null) {
                return true;
            } else {
                mBaseRendererMethod.setResultImageToInput(0);
                return makeFaceEffect();
            }
        } else {
            // With rotate 0, the rotate pass is skipped entirely.
            if (mFaceMakePhotoBean.mFaceLiftMakePhotoBean.getGpuCmd() == null
                    && mFaceMakePhotoBean.mPortraitSkinPhotoBean.getGpuCmd() == null
                    && mFaceMakePhotoBean.mFaceEffectPhotoBean.getGpuCmd() == null) {
                return MakePhotoProcess.makeEffectNormal(mBaseRendererMethod);
            }
            return makeFaceEffect();
        }
    }

    public void setFaceMakePhotoBean(FaceMakePhotoBean faceMakePhotoBean) {
        this.mFaceMakePhotoBean = faceMakePhotoBean;
    }
}
