/*
 * Groups the per-photo face edit state: effect, face-lift and portrait-skin render beans, plus
 * thin-face level and rotation. All three beans are created on construction.
 */
package us.renbenix.androidsdk.pgedit.bean;

public class FaceMakePhotoBean {
    public MakePhotoBean mFaceEffectPhotoBean;
    public MakePhotoBean mFaceLiftMakePhotoBean = new MakePhotoBean();
    public PortraitSkinMakePhotoBean mPortraitSkinPhotoBean = new PortraitSkinMakePhotoBean();
    public float thinFaceLevel;
    public int rotate;


    public FaceMakePhotoBean() {
        mFaceEffectPhotoBean = new MakePhotoBean();
    }
}
