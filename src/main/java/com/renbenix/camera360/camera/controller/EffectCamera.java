/*
 * Runs the effect (filter) camera mode, keeping the model's current sub-effect key in step with
 * the effect catalogue and the UI. When the current key has no effect type, the first effect of
 * the first filter type is chosen instead. The sub-effect also drives the function button icon,
 * the big-head overlays and the frame setting. The controller shows a one-time prompt overlay and
 * a shop "new" point, and it posts events to open the effect selector and to preview a taken
 * picture. onStart registers on the event bus and stores the fragment, onStop unregisters and
 * hides the overlays, and onPause saves the sub-effect to the settings.
 */
package com.renbenix.camera360.camera.controller;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.HideBottomMenuEvent;
import com.renbenix.camera360.camera.event.HideEffectSelectEvent;
import com.renbenix.camera360.camera.event.ShowEffectSelectEvent;
import com.renbenix.camera360.camera.event.ShowPicturePreviewEvent;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.view.PreviewFrameView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.view.CameraTopMenuView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.shop.event.ProductsHaveNewFlagInShop;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.List;

import mineRio.Android.Camera360.R;

public class EffectCamera extends ModeCameraController {

    private static final String TAG = EffectCamera.class.getSimpleName();
    /**
     * True after construction, onPause and onStop. Whichever of onStart or onResume runs next
     * loads the preview ratio and clears the flag, so the ratio is loaded once per cycle.
     */
    private boolean mIsNeedInitPreviewFrame = true;


    private PreviewFrameView previewFrameView;

    /**
     * Set in onStart. The shop new-flag handler reads it to check isIntent.
     */
    private PGCameraFragment mPGCameraFragment;

    /**
     * Stays null unless the prompt setting is on and the view is found in the holder's root.
     */
    private View mEffectUserPromptRootView;

    /**
     * Compared with the key of the current effect's type, not with the effect key itself.
     */
    private static final String BIG_HEAD_EFFECT_KEY = "C360_BigHead";

    /**
     * Looked up from the holder's root the first time the big-head type is active.
     */
    private ImageView bigHeadView = null;

    public EffectCamera(ModeCameraModel model) {
        super(model);
    }

    private void initEffectUserPromptView() {
        if (mHolder != null) {
            final CameraBusinessSettingModel csm = CameraBusinessSettingModel.instance();
            // The prompt appears only while the setting is on. The first touch that ends (up or
            // cancel) hides it and turns the setting off, so later resumes do not show it again.
            if (csm.getEffectUserPromptTipsOn()) {
                mEffectUserPromptRootView = mHolder.root.findViewById(R.id.id_effect_mode_prompt_root_view);
                if (mEffectUserPromptRootView != null) {
                    if (mEffectUserPromptRootView.getVisibility() != View.VISIBLE) {
                        mEffectUserPromptRootView.setVisibility(View.VISIBLE);
                    }

                    mEffectUserPromptRootView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Every touch is consumed, so nothing beneath the prompt receives
                            // touches while it is visible.
                            boolean consume = true;
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    v.setVisibility(View.GONE);
                                    csm.setEffectUserPromptTipsOn(false);
                                    break;
                            }
                            return consume;
                        }
                    });
                }
            }
        }
    }

    private void onEffectTypeChange(String typeKey) {
        EffectType et = EffectModel.getInstance().getEffectTypeByKey(typeKey);
        // The type's frame requirement switches the top menu's picture frame. The type must exist
        // here, because getEffectTypeByKey's result is used without a null check.
        mHolder.mTopMenuView.switchPicFrame(false, et.getRequirementType().frame);
        updateEffectSelection();
        showBigHeadIfNeeded();
    }

    private void showBigHeadIfNeeded() {
        EffectType et = EffectModel.getInstance().getEffectTypeByEffectKey(mModeCameraModel.getSubEffect());
        if (et != null && et.getKey().equals(BIG_HEAD_EFFECT_KEY)) {
            if (bigHeadView == null) {
                bigHeadView = (ImageView) mHolder.root.findViewById(R.id.iv_eft_datou);
            }
            bigHeadView.setVisibility(View.VISIBLE);
        } else {
            if (bigHeadView != null)
                bigHeadView.setVisibility(View.GONE);
        }
    }


    /**
     * Fallback for a sub-effect key that matches no type: the first effect of the first filter
     * type is selected. Nothing changes when there are no filter types or the first type has no
     * effects.
     */
    private void updateEffectSelection() {
        EffectModel effectModel = EffectModel.getInstance();
        EffectType curEt = effectModel.getEffectTypeByEffectKey(mModeCameraModel.getSubEffect());
        Effect mCurrentEffect;
        if (curEt == null) {
            List<EffectType> types = effectModel.getEffectTypes(Effect.Type.Filter);
            if (types.size() > 0) {
                curEt = types.get(0);
                List<Effect> effects = effectModel.getEffects(curEt);
                if (effects.size() > 0) {
                    mCurrentEffect = effects.get(0);
                    mModeCameraModel.setSubEffect(mCurrentEffect.getKey());
                }
            }
        }
    }

    /**
     * Uses the same fallback as updateEffectSelection and then calls onEffectTypeChange, which
     * updates the frame and big-head overlay. Its own updateEffectSelection call then does
     * nothing, because the new key now has a type.
     */
    @Override
    public void onEffectTypeUnInstall(String typeKey) {
        EffectModel effectModel = EffectModel.getInstance();
        EffectType curEt = effectModel.getEffectTypeByEffectKey(mModeCameraModel.getSubEffect());
        Effect mCurrentEffect;
        if (curEt == null) {
            List<EffectType> types = effectModel.getEffectTypes(Effect.Type.Filter);
            if (types.size() > 0) {
                curEt = types.get(0);
                List<Effect> effects = effectModel.getEffects(curEt);
                if (effects.size() > 0) {
                    mCurrentEffect = effects.get(0);
                    mModeCameraModel.setSubEffect(mCurrentEffect.getKey());
                    onEffectTypeChange(curEt.getKey());
                }
            }
        }
    }

    public void onEvent(HideBottomMenuEvent event) {
        // INVISIBLE hides the bottom menu but keeps its layout space.
        mHolder.mCameraBottomMenuView.setVisibility(View.INVISIBLE);
    }

    public void onEvent(HideEffectSelectEvent event) {
        // Refreshes the function button icon once the selector closes, since the sub-effect may
        // have changed.
        updateFunctionBtn();
    }

    public void onEvent(ProductsHaveNewFlagInShop event) {
        // The new point shows only when the camera was not opened for an intent and the event
        // reports new products.
        if (!mPGCameraFragment.isIntent() && event.isNew()) {
            mHolder.mCameraBottomMenuView.showModeFunctionNewPoint();
        } else {
            mHolder.mCameraBottomMenuView.hideModeFunctionNewPoint();
        }
    }

    @Override
    public void onModeFunctionClick() {
        String effectKey  = mModeCameraModel.getSubEffect();
        EffectModel effectModel = EffectModel.getInstance();
        EffectType mEffectType = effectModel.getEffectTypeByEffectKey(effectKey);
        // Stays empty when the current effect has no type.
        String typeKey = "";
        if (mEffectType != null){
            typeKey = mEffectType.getKey();
        }

        PGEventBus.getInstance().post(
                new ShowEffectSelectEvent(EffectCamera.this.getClass().getSimpleName(), typeKey, mHolder.mCameraBottomMenuView, mHolder.root.getContext().getClass().getSimpleName()));
    }
    @Override
    public void onPause() {
        super.onPause();
        // Only hides the prompt and leaves the setting on, so initEffectUserPromptView shows it
        // again on resume until it is touched.
        if (mEffectUserPromptRootView != null && mEffectUserPromptRootView.getVisibility() != View.GONE) {
            mEffectUserPromptRootView.setVisibility(View.GONE);
        }
        mIsNeedInitPreviewFrame = true;
        // Saves the current sub-effect for the effect mode each time the mode pauses.
        CameraBusinessSettingModel.instance().setEffectForEffectMode(mModeCameraModel.getSubEffect());
    }
    @Override
    public void onPictureTaken(byte[] jpegData, byte[] exifData, Camera camera, SizeInfo info, int rotation) {
        PictureInfo pictureInfo = mModeCameraModel.makePictureInfo(jpegData, info, rotation);
        pictureInfo.setExifData(exifData);
        // Frame type 4 means the square-frame preference is set, otherwise 0. The same value goes
        // to the statistics call and to the picture info.
        int frameType = CameraTopMenuView.isSquareFrameFromPref() ? 4 : 0;
        //统计相机拍照选择的相框
        UmengStatistics.Camera.cameraFrameUse(frameType);
        pictureInfo.setPicFrame(frameType);
        ShowPicturePreviewEvent event = new ShowPicturePreviewEvent(pictureInfo, jpegData, mModeCameraModel.needShowPreview(), mModeCameraModel.canReplaceEffectAfterTaken());
        event.setFromTag(mHolder.mCameraBottomMenuView.getContext().getClass().getSimpleName());
        GLogger.i(TAG, "start ShowPicturePreviewEvent");
        PGEventBus.getInstance().post(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        initEffectUserPromptView();
        updateEffectSelection();
        // Same guard as in onStart, so the preview ratio is not loaded twice when onStart and
        // onResume both run.
        if (mIsNeedInitPreviewFrame) {
            mIsNeedInitPreviewFrame = false;
            boolean haveFrame = mHolder.mTopMenuView.loadPreviewRationFun();
            mHolder.cameraLayout.setHaveFrame(haveFrame);
        }
    }


    @Override
    public void onShutter() {

    }
    @Override
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment fragment) {
        super.onStart(holder, fragment);
        this.mPGCameraFragment = fragment;
        updateFunctionBtn();
        // Same rule as the shop event handler, using the stored shop flag instead of an event.
        if (!fragment.isIntent() && CameraBusinessSettingModel.instance().isNewFlagInShop()) {
            mHolder.mCameraBottomMenuView.showModeFunctionNewPoint();
        } else {
            mHolder.mCameraBottomMenuView.hideModeFunctionNewPoint();
        }
        PGEventBus.getInstance().register(this);
        showBigHeadIfNeeded();
        if (mIsNeedInitPreviewFrame) {
            mIsNeedInitPreviewFrame = false;
            boolean haveFrame = mHolder.mTopMenuView.loadPreviewRationFun();
            mHolder.cameraLayout.setHaveFrame(haveFrame);
        }

        // The enhanced big-head effect is matched by effect key and uses the holder's own overlay
        // with the boy template, which is separate from the bigHeadView field.
        if ("C360_BigHead_Enhance".equals(mModeCameraModel.getSubEffect())) {
            mHolder.bigHeadView.setImageResource(R.drawable.template_datou_boy);
            mHolder.bigHeadView.setVisibility(View.VISIBLE);
        } else {
            mHolder.bigHeadView.setVisibility(View.GONE);
            mHolder.bigHeadView.setImageDrawable(null);
        }
    }
    @Override
    public void onStop() {
        mIsNeedInitPreviewFrame = true;
        // Posts a hide request for the effect selector, then unregisters from the bus.
        PGEventBus.getInstance().post(new HideEffectSelectEvent(false, false));
        PGEventBus.getInstance().unregister(this);
        if (bigHeadView != null) {
            bigHeadView.setVisibility(View.GONE);
        }
        if (mHolder.bigHeadView != null && mHolder.bigHeadView.getVisibility() == View.VISIBLE) {
            mHolder.bigHeadView.setVisibility(View.GONE);
        }
        mHolder.mCameraBottomMenuView.hideModeFunctionNewPoint();

        mHolder.mTopMenuView.dismissPreviewRationFun();
        if (previewFrameView != null) {
            mHolder.mPreviewView.removeView(previewFrameView);
            previewFrameView = null;
        }
        // Resets the frame flag. Together with mIsNeedInitPreviewFrame set to true, this makes the
        // next start reload the ratio.
        mHolder.cameraLayout.setHaveFrame(false);
        super.onStop();
    }
    private void updateFunctionBtn() {
        EffectType et = EffectModel.getInstance().getEffectTypeByEffectKey(mModeCameraModel.getSubEffect());
        // Shows the uncolored selector icon when the sub-effect has no type or its type key is the
        // "none" type, and the colored icon otherwise.
        if (et == null || "C360_Type_None".equals(et.getKey())) {
            mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_without_color);
        } else {
            mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_with_color);
        }
    }



    @Override
    public void onSwitchCamera(boolean isFrontCamera) {

    }
}
