/*
 * Renders a bitmap input through up to three face steps, in order face lift, portrait skin and
 * face effect. Each step runs only when its gpu command is non-null. After the first step that
 * runs, setResultImageToInput(0) feeds the previous result back into slot 0, so each later step
 * builds on it. If no step runs, makeEffectNormal is used instead. setFaceMakePhotoBean must be
 * called first, and its three sub-beans are used without null checks.
 */
package us.renbenix.androidsdk.pgedit.rendererMethod;

import us.renbenix.androidsdk.pgedit.bean.FaceMakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PortraitSkinMakePhotoBean;

public class FaceGLSurfaceViewInputBitmapRendererMethodProxy extends GLSurfaceViewInputBitmapRendererMethodProxy {

    private FaceMakePhotoBean mFaceMakePhotoBean;

    @Override
    public boolean makePhotoAction() {
        // True once any step has produced a result that the next step must take as input.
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
            // Skipped for the first step that runs, so that step works on the original input.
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
            if (!MakePhotoProcess.makePhotoNormal(mBaseRendererMethod, faceEffectPhotoBean)) {
                return false;
            }
            hasMakeTypeTwoPhoto = true;
        }

        // For example, when all three gpu commands are null, the plain effect path decides the
        // result.
        if (!hasMakeTypeTwoPhoto) {
            return MakePhotoProcess.makeEffectNormal(mBaseRendererMethod);
        }
        return true;
    }

    public void setFaceMakePhotoBean(FaceMakePhotoBean faceMakePhotoBean) {
        this.mFaceMakePhotoBean = faceMakePhotoBean;
    }
}
