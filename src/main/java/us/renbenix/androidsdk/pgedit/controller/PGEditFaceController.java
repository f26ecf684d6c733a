/*
 * Launches the photo editor on a face-editing path and prepares its first photo. A static launcher
 * leaves the photo bytes and picture info on the application object; initPhoto moves them into
 * controller fields, clears the application copies and renders the small preview array with the
 * effect chosen by key and opacity. On success the callback saves the unprocessed big photo and
 * the step, publishes the bitmap and starts the big-photo render, with handler messages carrying
 * each outcome. showFirstImageViewPhoto then sizes the view for that bitmap and gives the shared
 * views and managers to a face menu controller.
 */
package us.renbenix.androidsdk.pgedit.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.TextureManager;
import com.renbenix.camera360.photoedit.effect.EffectFactory;

import us.renbenix.androidsdk.pgedit.PGEditActivity;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.manager.PGEditEffectDataManager;
import us.renbenix.androidsdk.pgedit.menu.PGEditFaceMenuForSelfModeController;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.InputByteOutBitmapRendererMethodProxy;

public class PGEditFaceController extends PGEditCamera360PreviewController {
    /**
     * The byte arrays and picture info travel through application fields rather than the intent,
     * so the launched activity must read them from the same application object. The effect key
     * extra is added only when it is non-null, while opacity is always added.
     */
    public static void startEditFaceFromPreview(Activity activity, byte[] bigPhotoArray, byte[] prePhotoArray, PictureInfo pictureInfo, String effectKey, int opacity) {
        PgCameraApplication application = (PgCameraApplication) activity.getApplication();
        application.bigPhotoArray = bigPhotoArray;
        application.prePhotoArray = prePhotoArray;
        application.pictureInfo = pictureInfo;
        Intent intent = new Intent(activity, PGEditActivity.class);
        intent.putExtra("entry_type", 3);
        if (null != effectKey) {
            intent.putExtra("effect_key", effectKey);
        }
        intent.putExtra("opacity", opacity);
        activity.startActivity(intent);
    }

    @Override
    protected void initPhoto() {
        PgCameraApplication application = (PgCameraApplication) mActivity.getApplication();
        mPictureInfo = application.pictureInfo;
        mEffectBitmap = application.effectBitmap;
        mPrePhotoArray = application.prePhotoArray;
        mBigPhotoArray = application.bigPhotoArray;

        // Clearing the application fields right after copying them means each handoff is read
        // once, and the application no longer holds the large arrays.
        application.pictureInfo = null;
        application.effectBitmap = null;
        application.prePhotoArray = null;
        application.bigPhotoArray = null;

        // The progress view stays visible until showFirstImageViewPhoto hides it.
        mProgressDialogView.setVisibility(View.VISIBLE);

        // The renderer takes the small preview array as input and returns a Bitmap through the
        // listener set below; the big array is used only later, in the success path.
        BaseRendererMethod rendererMethod = new BaseRendererMethod();
        InputByteOutBitmapRendererMethodProxy inputRendererMethodProxy = new InputByteOutBitmapRendererMethodProxy();
        rendererMethod.setRendererMethodProxy(inputRendererMethodProxy);
        inputRendererMethodProxy.setArray(mPrePhotoArray);

        Effect effect = EffectModel.getInstance().getEffectByKey(mEffectKey);
        MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd(EffectFactory.getGpuCmdForEdit(effect));
        // Opacity is passed as a string GPU parameter, so an opacity of 80 is sent as "80" under
        // EffectOpacity.
        makePhotoBean.setGpuParams("EffectOpacity", String.valueOf(mOpacity));

        Texture texture = effect.getTexture();
        // Only the first texture item supplies the index, while the path is resolved for the whole
        // texture.
        if (null != texture && null != texture.items && null != texture.items.get(0)) {
            makePhotoBean.setTextureIndex(texture.items.get(0).index);
            makePhotoBean.setTexturePath(TextureManager.getTexturePath(texture));
        }

        inputRendererMethodProxy.setMakePhotoBean(makePhotoBean);
        inputRendererMethodProxy.setActionListener(new BaseRendererMethod.OutputBitmapRendererMethodActionListener() {
            @Override
            public void success(Bitmap bitmap) {
                // Both values come from the same step manager call, so the saved step and the
                // big-photo render below use one path.
                String fileName = mStepManager.getStepJPGPhotoName();
                String filePath = mStepManager.getStepJPGPhotoName();
                mPhotoPath = fileName;
                // The unprocessed big photo must be saved first; if that fails, nothing else runs
                // and only the first-show failure message is sent.
                if (saveNoEffectBigPhoto(mPictureInfo, fileName)) {
                    // A failed step save only sends the SD card failure message; the flow still
                    // goes on to show the bitmap.
                    if (!mStepManager.saveStep(bitmap, filePath))
                        mHandler.sendEmptyMessage(SHOW_FIRST_FAIL_FOR_SDCARD);
                    mBitmapManager.showBitmap = bitmap;
                    if (null != bitmap) {
                        mHandler.sendEmptyMessage(SET_FIRST_SHOW_PHOTO);
                        // The effect is looked up again by key, so the big photo gets the same GPU
                        // command as the preview.
                        Effect effect = EffectModel.getInstance().getEffectByKey(mEffectKey);
                        makeEffectBigPhoto(fileName, filePath, EffectFactory.getGpuCmdForEdit(effect));
                    } else {
                        mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
                    }
                } else {
                    mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
                }
                clearApplicationValue();
            }

            @Override
            public void fail() {
                mHandler.sendEmptyMessage(SHOW_FIRST_FAIL);
                clearApplicationValue();
            }
        });

        // The SDK manager renders through its image SDK, so its onResume must have run before this
        // call.
        mSdkManager.makePhoto(rendererMethod);
    }

    @Override
    protected void initView() {
        super.initView();
        mStepLayout.setVisibility(View.INVISIBLE);
        mFirstTopView.setVisibility(View.GONE);
        // Moves the center area up by a dimension: top padding shrinks and bottom padding grows by
        // the same amount, keeping total vertical padding. With top 40, bottom 20 and an offset of
        // 16, the paddings become 24 and 36.
        int offHeight = Math.round(mContext.getResources().getDimension(PGEditTools.getDimen(mContext, "pg_sdk_edit_center_move_top_height")));
        mCenterLayoutParent.setPadding(mCenterLayoutParent.getPaddingLeft(),
                mCenterLayoutParent.getPaddingTop() - offHeight,
                mCenterLayoutParent.getPaddingRight(), offHeight + mCenterLayoutParent.getPaddingBottom());
    }

    @Override
    protected void showFirstImageViewPhoto() {
        mProgressDialogView.setVisibility(View.GONE);
        // showBitmap must be non-null here; its size drives the fitted width and height given to
        // the image view.
        mPhotoSizeManager.countPhotoSize(mBitmapManager.showBitmap.getWidth(), mBitmapManager.showBitmap.getHeight());
        mCompareGLSurfaceView.setImageViewLayoutParam(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
        mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);

        mPGEditMenusBeanList = PGEditEffectDataManager.getEditMenusBeanArray(mContext);

        PGEditMenuBean menuBean = null;
        // The first menu bean whose effect is the face class is chosen; if there is none, menuBean
        // stays null and is still passed on.
        for (PGEditMenuBean temp : mPGEditMenusBeanList) {
            if (temp.getEffect() == PGEditManifestEnum.firstMenu.faceClass) {
                menuBean = temp;
                break;
            }
        }

        // The new controller receives every shared view and manager before entrySecondMenu is
        // called, so that call can use them.
        PGEditFaceMenuForSelfModeController faceMenuController = new PGEditFaceMenuForSelfModeController();
        faceMenuController.setPGEditCamera360previewController(this);
        faceMenuController.setStepManager(mStepManager);
        mCurrentMenuController = faceMenuController;
        mCurrentMenuController.setActivity(mActivity);
        mCurrentMenuController.setMenuBean(menuBean);
        mCurrentMenuController.setDisplayMetrics(mDisplayMetrics);
        mCurrentMenuController.setFirstHorizontalLayout(mFirstHorizontalLayout);
        mCurrentMenuController.setSecondHorizontalLayout(mSecondHorizontalLayout);
        mCurrentMenuController.setThirdHorizontalLayout(mThirdHorizontalLayout);
        mCurrentMenuController.setTopFirstView(mFirstTopView);
        mCurrentMenuController.setCenterLayout(mCenterLayout);
        mCurrentMenuController.setCenterLayoutParent(mCenterLayoutParent);
        mCurrentMenuController.setCompareGLSurfaceView(mCompareGLSurfaceView);
        mCurrentMenuController.setSDKManager(mSdkManager);
        mCurrentMenuController.setPGEditBitmapManager(mBitmapManager);
        mCurrentMenuController.setPhotoSizeManager(mPhotoSizeManager);
        mCurrentMenuController.setProgressDialogView(mProgressDialogView);
        mCurrentMenuController.setNameAutoHideTextView(mNameAutoHideTextView);
        mCurrentMenuController.setValueAutoHideTextView(mValueAutoHideTextView);
        mCurrentMenuController.setSecondMenusLayout(mSecondMenusLayout);
        mCurrentMenuController.setSecondBottomName(mSecondBottomName);
        mCurrentMenuController.setStepLayout(mStepLayout);
        mCurrentMenuController.setEffectBackView(mEffectBackView);
        mCurrentMenuController.setBackMainView(mBackMainView);
        mCurrentMenuController.setSaveEffectView(mSaveEffectView);
        mCurrentMenuController.entrySecondMenu();
    }
}
