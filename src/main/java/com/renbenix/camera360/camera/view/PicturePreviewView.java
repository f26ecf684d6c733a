/*
 * Shows a captured or edited picture with its effect version stacked over the original, and passes
 * save, discard, edit, share and sub-effect choices to the IPicturePreviewView given to
 * setListener. setPreviewImage stores the bitmaps. It hides the progress layers once an effect
 * image arrives. Pressing the top effect image hides it to reveal the original underneath, and
 * releasing fades it back. Picking an item in the horizontal sub-effect strip shows the progress
 * layer with background and asks the listener to render again. While either progress layer is
 * visible, button clicks, strip taps and Bluetooth events do nothing else.
 */
package com.renbenix.camera360.camera.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.camera.adapter.EffectSelectAdapter;
import com.renbenix.camera360.camera.adapter.EffectSelectAdapterAlias;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.OnEffectItemSelectListener;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.List;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraMainActivity;

public class PicturePreviewView extends BaseView implements View.OnClickListener, OnEffectItemSelectListener,View.OnTouchListener,EffectSelectAdapter.IEffectItemCanClickCheck {
    private static final String TAG = "PicturePreviewView";

    /**
     * Callbacks the host supplies; save and share receive the stored original and effect bitmaps,
     * and either may be null if setPreviewImage never stored it.
     */
    public interface IPicturePreviewView {
        void onEditBtnClick();
        void discard();
        void save(Bitmap originPic, Bitmap smallPic);
        void share(Bitmap originPic, Bitmap smallPic);
        void changeSubEffect(String effectKey);
        /**
         * Decides whether the original-picture label appears while the effect image is held down.
         */
        boolean needShowOriginalPhoto();
        /**
         * Called from clearPreviewImage after this view has dropped its own image views and bitmap
         * references.
         */
        void clearBitmapData();
    }
    private IPicturePreviewView mListener = null;

    private Button mSaveBtn = null;
    private Button mDiscardBtn = null;
    private Button mEditBtn = null;
    private View shareBtn = null;
    private View mProgressLayer ;
    private View mProgressLayerWithBackground ;
    private ImageView mEffectImageView = null;
    private ImageView mOriginalImageView = null;
    private TextView mOrgPictureTv = null;
    private Bitmap mOrgPicBitmap = null;
    private Bitmap mEffectPicBitmap = null;
    private LinearHoriScrollView mHoriScrollEffectsContainer2;
    private EffectSelectAdapterAlias mHoriScrollAdapter2;
    /**
     * Chooses which statistics event the discard button and sub-effect picks record.
     */
    private boolean isActivityFromCamera = false;
    /**
     * While true, the next effect image shown fades in over 400 ms; setPreviewImage clears it
     * after one fade and setIsNeedDoAnimation sets it again.
     */
    private boolean mIsNeedDoAnimation=true;

    public PicturePreviewView(Context context) {
        super(context);
    }

    public PicturePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        mSaveBtn = (Button) findViewById(R.id.btn_save);
        mSaveBtn.setOnClickListener(this);
        mSaveBtn.setFocusable(false);

        mEditBtn = (Button) findViewById(R.id.btn_effect_edit);
        mEditBtn.setOnClickListener(this);
        mEditBtn.setFocusable(false);

        shareBtn = findViewById(R.id.btn_effect_share);
        shareBtn.setOnClickListener(this);
        shareBtn.setFocusable(false);

        mDiscardBtn = (Button) findViewById(R.id.btn_discard);
        mDiscardBtn.setOnClickListener(this);
        mDiscardBtn.setFocusable(false);

        ensurePreviewImage();
        mProgressLayer = findViewById(R.id.common_progress_bar);
        mProgressLayerWithBackground = findViewById(R.id.common_progress_bar_with_background);
        mHoriScrollEffectsContainer2 = (LinearHoriScrollView) findViewById(R.id.container_sub_effect_new);
        // Compares classes exactly, so a subclass of CameraMainActivity counts as not coming from
        // the camera.
        isActivityFromCamera = getContext().getClass().equals(CameraMainActivity.class);
        mOrgPictureTv = (TextView) findViewById(R.id.ori_picture_text);

        updateViewForSony();
    }

    @Override
    public void setOrientation(int rotation, boolean animation) {
        super.setOrientation(rotation, animation);
    }

    public void enablePictureAdjustment(boolean enable) {

    }

    /**
     * The two layers are alternatives: this shows the one with a background and hides the plain
     * one.
     */
    public void showProgressLayer() {
        mProgressLayer.setVisibility(View.INVISIBLE);
        mProgressLayerWithBackground.setVisibility(View.VISIBLE);
    }

    public void showProgressLayerNoBg() {
        if (mProgressLayerWithBackground.getVisibility() != View.INVISIBLE) {
            mProgressLayerWithBackground.setVisibility(View.INVISIBLE);
        }

        if (mProgressLayer.getVisibility() != View.VISIBLE) {
            mProgressLayer.setVisibility(View.VISIBLE);
        }
    }


    public void hideProgressLayer() {
        if (mProgressLayer.getVisibility() == View.VISIBLE) {
            mProgressLayer.setVisibility(View.INVISIBLE);
        }

        if (mProgressLayerWithBackground.getVisibility() == View.VISIBLE) {
            mProgressLayerWithBackground.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Either visible layer counts; onClick, effectItemCanClick and onBluetoothEvent use this to
     * refuse input while a render is pending.
     */
    public boolean isProgressLayerShowing(){
        if (mProgressLayer.getVisibility() == View.VISIBLE || mProgressLayerWithBackground.getVisibility() == View.VISIBLE){
            return true;
        }else{
            return false;
        }
    }

    public void setListener(IPicturePreviewView listener) {
        mListener = listener;
    }

    public void setEditBtnText(int textId){
        mEditBtn.setText(textId);
    }

    /**
     * Showing restores enabled, clickable and the selector text colour; hiding also disables the
     * button and sets a fixed grey text colour. Focus is turned off either way.
     */
    public void showEditBtn(boolean isShow){
        if (isShow) {
            mEditBtn.setEnabled(true);
            mEditBtn.setClickable(true);
            mEditBtn.setVisibility(View.VISIBLE);
            ColorStateList csl = getContext().getResources().getColorStateList(R.color.picture_preview_toolbar_text_color_selector);
            mEditBtn.setTextColor(csl);
        } else {
            mEditBtn.setVisibility(View.GONE);
            mEditBtn.setEnabled(false);
            mEditBtn.setClickable(false);
            mEditBtn.setTextColor(0xFF8F8F8F);
        }

        mEditBtn.setFocusable(false);
    }

    public void canShare(boolean showShareBtn) {
        shareBtn.setVisibility(showShareBtn ? VISIBLE : GONE);
    }

    /**
     * Builds the image views once: returns early while both exist, otherwise empties the container
     * and adds the original first and the effect view second, so the effect view is drawn on top
     * and alone gets the touch listener. clearPreviewImage nulls both, so the next call rebuilds
     * them.
     */
    public void ensurePreviewImage() {
        if (mEffectImageView != null && mOriginalImageView != null) {
            return;
        }
        RelativeLayout container = (RelativeLayout) this.findViewById(R.id.img_view_container);
        container.removeAllViews();

        mOriginalImageView = new ImageView(getContext());
        mOriginalImageView.setAdjustViewBounds(true);
        mOriginalImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams lpOriginalImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        container.addView(mOriginalImageView, lpOriginalImage);

        mEffectImageView = new ImageView(getContext());
        mEffectImageView.setAdjustViewBounds(true);
        mEffectImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams lpEffectImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        container.addView(mEffectImageView, lpEffectImage);
        mEffectImageView.setOnTouchListener(this);
    }

    /**
     * Removes and unbinds both image views, drops the stored bitmaps, empties the sub-effect strip
     * and tells the listener to clear its data. mListener is called without a null check, so it
     * must be set first.
     */
    public void clearPreviewImage() {
        RelativeLayout container = (RelativeLayout) this.findViewById(R.id.img_view_container);
        container.removeAllViews();

        if (mEffectImageView != null) {
            mEffectImageView.setImageBitmap(null);
            mEffectImageView = null;
        }

        if (mOriginalImageView != null) {
            mOriginalImageView.setImageBitmap(null);
            mOriginalImageView = null;
        }
        if (mOrgPicBitmap != null) {
            mOrgPicBitmap = null;
        }
        if (mEffectPicBitmap != null) {
            mEffectPicBitmap = null;
        }
        if (mHoriScrollAdapter2 != null) {
            mHoriScrollAdapter2.setData(null);
            mHoriScrollAdapter2.notifyDataSetChange();
        }
        mListener.clearBitmapData();
    }

    /**
     * Either argument may be null. A non-null effect image hides the progress layers and replaces
     * the stored one. With an effect image stored, now or earlier, it is shown and a non-null
     * original is bound underneath. Only when effectImage is null and originBitmap is not does the
     * original fade in over 200 ms, so (orig, null) before any effect image shows just the
     * original.
     */
    public void setPreviewImage(Bitmap originBitmap, Bitmap effectImage) {
        ensurePreviewImage();

        if(effectImage !=null){
            hideProgressLayer();
        }

        if (effectImage != null) {
            mEffectPicBitmap = effectImage;
        }
        if(mEffectPicBitmap != null && mEffectImageView != null){
            if (mIsNeedDoAnimation){
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(400);
                mEffectImageView.startAnimation(alphaAnimation);
                mIsNeedDoAnimation =false;
            }
            // Restores the effect view if a press left it hidden, and hides the original-picture
            // label with it.
            if (mEffectImageView.getVisibility() != VISIBLE) {
                mEffectImageView.setVisibility(VISIBLE);
                mOrgPictureTv.setVisibility(GONE);
            }
            mEffectImageView.setImageBitmap(mEffectPicBitmap);

            if(originBitmap != null) {
                mOrgPicBitmap = originBitmap;
                mOriginalImageView.setImageBitmap(mOrgPicBitmap);
            }
        }

        if (effectImage == null && originBitmap != null) {
            mOrgPicBitmap = originBitmap;
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            mOriginalImageView.startAnimation(alphaAnimation);
            mOriginalImageView.setImageBitmap(mOrgPicBitmap);
        }
    }

    /**
     * Fills the strip from effectType's effects and selects the one matching subEffectKey; the
     * position is -1 when EffectModel's lookup is not in the list. With one effect or none the
     * adapter is dropped, so onBluetoothEvent's cycling does nothing.
     */
    public void setSubPreviewImage2(EffectType effectType, String subEffectKey) {
        GLogger.i(TAG, "EffectType name=" + effectType.getName() + ",subEffectKey=" + subEffectKey);
        List<Effect> subEffects = effectType.getEffects();

        if (subEffects.size() > 1) {

            // After the strip lays out, the selected item is scrolled to the centre; this listener
            // is set again on each call with more than one effect.
            mHoriScrollEffectsContainer2.setOnLayoutCompeteListener(new LinearHoriScrollView.OnLayoutCompeteListener() {
                @Override
                public void onLayoutCompete() {
                    if (mHoriScrollAdapter2 != null) {
                        int position = mHoriScrollAdapter2.getSelectPosition();
                        mHoriScrollEffectsContainer2.scrollItemToCenter(position);
                    }
                }
            });

            int currentSelectEffectPosition2 = subEffects.indexOf(EffectModel.getInstance().getEffectByKey(subEffectKey));
            // The adapter is created once and reused; later calls only swap the data and the
            // selection.
            if (mHoriScrollAdapter2 == null) {
                mHoriScrollAdapter2 =
                        new EffectSelectAdapterAlias(mHoriScrollEffectsContainer2, effectType.getColor(), currentSelectEffectPosition2);
                mHoriScrollAdapter2.setData(subEffects);
                mHoriScrollAdapter2.setOnEffectItemSelectListener(this);
                mHoriScrollAdapter2.setEffectItemCanClickCheck(this);
                mHoriScrollEffectsContainer2.setAdapter(mHoriScrollAdapter2);
            }else{

                mHoriScrollAdapter2.setData(subEffects);
                mHoriScrollAdapter2.setSelectPosition(currentSelectEffectPosition2);
                mHoriScrollAdapter2.notifyDataSetChange();
            }
        } else {
            mHoriScrollAdapter2 = null;
        }
    }

    public void hideSubPreviewImage2() {
        if(mHoriScrollEffectsContainer2 != null){
            mHoriScrollEffectsContainer2.setVisibility(View.GONE);
        }
    }

    public void showSubPreviewImage2() {
        if(mHoriScrollEffectsContainer2 != null){
            mHoriScrollEffectsContainer2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // While a render is pending, a press only shows a wait toast for 1500 ms; the clicked
        // view's context is cast to Activity, so the view must live in an Activity.
        if (isProgressLayerShowing()){
            new RotateTextToast((Activity) v.getContext(), R.string.tip_wait_progress, 0).show(1500);
            return;
        }
        // Each button records a statistics event before calling the listener; discard picks the
        // camera or gallery event from isActivityFromCamera.
        if (v.getId() == R.id.btn_save) {
            if (mListener != null) {
                UmengStatistics.Camera.cameraPreviewLayBtnClick(R.id.btn_save);
                mListener.save(mOrgPicBitmap, mEffectPicBitmap);
            }
        } else if (v.getId() == R.id.btn_effect_edit) {
            UmengStatistics.Camera.cameraPreviewLayBtnClick(R.id.btn_effect_edit);
            mListener.onEditBtnClick();
        } else if (v.getId() == R.id.btn_effect_share) {
            UmengStatistics.Camera.cameraPreviewLayBtnClick(R.id.btn_effect_share);
            mListener.share(mOrgPicBitmap, mEffectPicBitmap);
        } else if (v.getId() == R.id.btn_discard) {
            if(mListener != null){
                if(isActivityFromCamera){
                    UmengStatistics.Camera.cameraPreviewLayBtnClick(R.id.btn_discard);
                }else {
                    UmengStatistics.Gallery.galleryPhotoEditLayBtnClick(R.id.btn_discard);
                }
                mListener.discard();
            }
        }
    }

    @Override
    public void onEffectSelect(Effect effect, int position) {
        if(mListener != null){
            showProgressLayer();
            mListener.changeSubEffect(effect.getKey());
            if(!isActivityFromCamera){
                UmengStatistics.Effect.effectSelectPhotoEdit(effect.getKey());
            }else {
                UmengStatistics.Effect.effectChildSelectWithPicturePreview(effect.getKey());
            }
        }
    }

    @Override
    public boolean onEffectTypeSelect(String effectKey) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == mEffectImageView && !isSonyCameraMode()){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mOrgPicBitmap != null && mEffectImageView != null){
                        mEffectImageView.setVisibility(View.INVISIBLE);
                        if(mListener != null && mListener.needShowOriginalPhoto()){
                            mOrgPictureTv.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mOrgPicBitmap != null && mEffectPicBitmap != null && mEffectImageView != null){
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(400);
                        mEffectImageView.startAnimation(alphaAnimation);
                        mEffectImageView.setVisibility(View.VISIBLE);
                        mOrgPictureTv.setVisibility(View.GONE);

                    }
                    break;
            }
        }
        return  true;
    }

    /**
     * Compares the current camera mode with a fixed key string.
     */
    private boolean isSonyCameraMode(){
        return (CameraBusinessSettingModel.instance().getCameraMode().equals("7b3b6b04486f12d95690f533f5253a74"));
    }

    public void updateViewForSony(){}

    /**
     * alpha is a percentage from 0 to 100. On the two listed device models it is applied through a
     * zero-length animation that fills after. Elsewhere it sets the drawable's alpha, e.g. 50
     * gives (int)(255 * 0.5) = 127. Without a drawable nothing changes.
     */
    public void setAlphaForEffectImageView(float alpha){
        if (mEffectImageView!=null) {
            if ("X10i".equals(Build.MODEL) || "GT-I9100G".equals(Build.MODEL)) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, alpha / 100);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setFillBefore(false);
                mEffectImageView.startAnimation(alphaAnimation);
            } else {
                int alphaValue = (int) (0XFF * (alpha / 100));
                if(mEffectImageView.getDrawable()!=null) {
                    mEffectImageView.getDrawable().setAlpha(alphaValue);
                }
            }
        }
    }

    @Override
    public boolean effectItemCanClick() {
        if (isProgressLayerShowing()){
            new RotateTextToast((Activity) getContext(), R.string.tip_wait_progress, 0).show(1500);
            return false;
        }
        return true;
    }

    public Button getSaveButton() {
        return mSaveBtn;
    }

    public void setIsNeedDoAnimation(boolean isNeedDoAnimation) {
        this.mIsNeedDoAnimation = isNeedDoAnimation;
    }

    // event codes: 1 = save, 2 = switch to next sub effect, 4 = discard
    public boolean onBluetoothEvent(int event) {
        // Input is swallowed while a render is pending; every path returns true, so unknown codes
        // are also reported as handled.
        if (isProgressLayerShowing()){
            return true;
        }
        if (event == 1) {
            mListener.save(mOrgPicBitmap, mEffectPicBitmap);
            return true;
        }else if (event == 2) {
            if (mHoriScrollAdapter2==null){
                return true;
            }
            // Steps to the next sub-effect and wraps: with 5 items and selection 4, (1+4)%5 = 0.
            // The strip scrolls there and onEffectSelect starts the render as a tap would.
            int childCount=mHoriScrollAdapter2.getCount();
            if (childCount>0){
                int position = (1+mHoriScrollAdapter2.getSelectPosition())%childCount;
                mHoriScrollAdapter2.changeSelectPosition(position);
                mHoriScrollEffectsContainer2.smoothScrollItemToCenter(position);
                onEffectSelect(mHoriScrollAdapter2.getItem(position), position);
            }
            return true;
        }else if (event == 4) {
            mListener.discard();
            return true;
        }
        return true;
    }
}
