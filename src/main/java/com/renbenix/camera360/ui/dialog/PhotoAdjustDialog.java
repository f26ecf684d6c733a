/*
 * Lets the user correct the orientation of a captured picture on a downsampled preview, in a
 * direction step and an optional mirror step, then reports the chosen rotation and mirror flag to
 * an AdjustPictureListener. startDirectionAdjust decodes the JPEG, shows the preview and enters
 * the direction step. After that, the left, middle and right buttons are routed through mCurState,
 * which points at either the direction state or the mirror state. Both states share the dialog's
 * fields: mCurRotation and mIsMirror hold the answer, mMirrorBitmap holds the transformed preview,
 * and mOriginalBitmap holds the untouched one to return to. Close, start and finish each dismiss
 * the dialog, and onStop recycles both bitmaps.
 */
package com.renbenix.camera360.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.adjustOrientation.AdjustPictureListener;
import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.camera360.lib.ui.RotateLayout;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.util.Util;

import mineRio.Android.Camera360.R;

/**
 * Implements the click listener itself, so one onClick switch handles all six buttons.
 */
public class PhotoAdjustDialog extends Dialog implements View.OnClickListener {

    private LinearLayout mLayoutAdjust;
    private Button mCloseBtn;
    private Button mStartBtn;
    private Button mFinishBtn;
    private Button mLeftBtn;
    private View mLeftDivider;
    private Button mMidBtn;
    private Button mRightBtn;
    private RotateImageView mLeftImageView;
    private ImageView mRightImageView;
    private TextView mLeftText;
    private TextView mRightText;
    private TextView mStepIndicationTv;

    /**
     * Preview decoded at a quarter of each side, pre-mirrored when asked and turned 90 degrees; it
     * is kept unchanged so the direction step can be restored from it.
     */
    private Bitmap mOriginalBitmap = null;
    /**
     * Preview with the user's rotations and mirror toggles stacked on it; null until the first
     * middle-button press, and set back to null when returning to the direction step.
     */
    private Bitmap mMirrorBitmap = null;
    /**
     * Step whose adjust and changeStep the left, middle and right buttons call; set by
     * toDirectionStep and by the direction state's changeStep.
     */
    private AdjustState mCurState;
    private AdjustState mMirrorState;
    private AdjustState mDirectionState;
    private Resources mResources = null;
    /**
     * Rotation in degrees chosen by the user, held to 0, 90, 180 or 270 by the modulo in the
     * direction step.
     */
    private int mCurRotation = 0;
    private boolean mIsMirror = false;

    private AdjustPictureListener mOnAdjustListener = null;

    public PhotoAdjustDialog(Context context) {
        this(context,R.style.RenbeNixApiDialog);
    }

    public PhotoAdjustDialog(Context context, int theme) {
        super(context, theme);
        // The back key cannot dismiss it, so the user leaves through the close, start or finish
        // buttons.
        setCancelable(false);
        initView();
        initState();
    }

    private void initState(){
        mMirrorState = new MirrorAdjustState();
        mDirectionState = new DirectionAdjustState();
    }

    private void initView() {
        mResources = getContext().getResources();
        Window window = this.getWindow();
        window.setContentView(R.layout.pic_adjust_orientation);

        RotateLayout layout = (RotateLayout) window
                .findViewById(R.id.lay_rotate);
        layout.setOrientation(0, false);

        mCloseBtn = (Button) window.findViewById(R.id.btn_close);
        mCloseBtn.setOnClickListener(this);

        mStartBtn = (Button) window.findViewById(R.id.btn_start);
        mStartBtn.setOnClickListener(this);

        mLeftBtn = (Button) window.findViewById(R.id.btn_left);
        mLeftBtn.setOnClickListener(this);
        mMidBtn = (Button) window.findViewById(R.id.btn_mid);
        mMidBtn.setOnClickListener(this);
        mRightBtn = (Button) window.findViewById(R.id.btn_right);
        mRightBtn.setOnClickListener(this);

        mLeftDivider = window.findViewById(R.id.v_left_divider);

        mLeftImageView = (RotateImageView) window.findViewById(R.id.img_left);
        mLeftImageView.setImageResource(R.drawable.gg_frontset_guide_wrong);

        mRightImageView = (ImageView) window.findViewById(R.id.img_right);
        mRightImageView.setImageResource(R.drawable.frontset_guide_right);
        mLeftText = (TextView) window.findViewById(R.id.text_left);
        mRightText = (TextView) window.findViewById(R.id.text_right);
        mFinishBtn = (Button) window.findViewById(R.id.btn_finish);
        mFinishBtn.setOnClickListener(this);

        mLayoutAdjust = (LinearLayout) window.findViewById(R.id.layout_adjust_btn);
        mStepIndicationTv = (TextView) window.findViewById(R.id.tv_step_indication);
        mStepIndicationTv.setText(R.string.adjust_start_tips);

    }

    @Override
    public void onClick(View v) {
        // Close and start report to the listener, if one is set, and dismiss; the three adjust
        // buttons delegate to the current step, so the same button acts differently in the
        // direction and mirror steps.
        switch (v.getId()) {
            case R.id.btn_close:
                if(mOnAdjustListener != null){
                    mOnAdjustListener.onAdjustCancel();
                }
                dismiss();
                break;
            case R.id.btn_start:
                if(mOnAdjustListener != null){
                    mOnAdjustListener.onAdjustStart();
                }
                dismiss();
                break;
            // Left is visible only in the mirror step and right only in the direction step, so
            // both map to changeStep, which moves to the other step.
            case R.id.btn_left:
                mCurState.changeStep();
                break;
            case R.id.btn_mid:
                mCurState.adjust();
                break;
            case R.id.btn_right:
                mCurState.changeStep();
                break;
            case R.id.btn_finish:
                if(mOnAdjustListener != null){
                    // Reports the values left by the last step; if the user changed nothing, that
                    // is rotation 0 and no mirror.
                    mOnAdjustListener.onAdjustFinish(mCurRotation, mIsMirror);
                }
                dismiss();
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        mResources = null;
        // Image views are detached before the bitmaps are recycled, so they never draw a recycled
        // bitmap.
        mLeftImageView.setImageBitmap(null);
        mRightImageView.setImageBitmap(null);
        if(mOriginalBitmap != null){
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
        if(mMirrorBitmap != null){
            mMirrorBitmap.recycle();
            mMirrorBitmap = null;
        }
    }

    public void setOnAdjustListener(AdjustPictureListener listener){
        mOnAdjustListener = listener;
    }

    /**
     * Decodes jpegData at 1/4 scale, so a 4000x3000 JPEG gives a 1000x750 preview, mirrors it left
     * to right when hasMirror is true, and then turns it 90 degrees. hasMirror also decides
     * whether the right button leads on to the mirror step or the finish button ends the flow
     * after the direction step. If the preview is null after these steps, onAdjustFailed is called
     * and the dialog is not shown.
     */
    public void startDirectionAdjust(byte[] jpegData, boolean hasMirror) {
        // Decode a downsampled preview of the captured picture
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        mOriginalBitmap = BitmapFactory.decodeByteArray(jpegData, 0,
                jpegData.length, options);
        if(hasMirror){
            if(mOriginalBitmap != null){
                Matrix mirrorMatrix  = new Matrix();
                // An x scale of -1 flips the picture left to right.
                mirrorMatrix.postScale(-1, 1);
                mOriginalBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0, mOriginalBitmap.getWidth(),
                        mOriginalBitmap.getHeight(), mirrorMatrix, true);
            }
            mOriginalBitmap = BitmapUtils.getRotateBitmap(mOriginalBitmap, 90);
        } else {
            mOriginalBitmap = BitmapUtils.getRotateBitmap(mOriginalBitmap, 90);
        }

        if(!hasMirror){
            mRightBtn.setVisibility(View.GONE);
            mFinishBtn.setVisibility(View.VISIBLE);
        } else {
            mFinishBtn.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.VISIBLE);
        }

        // Checked after the transforms; on null, the method returns before show.
        if(mOriginalBitmap == null){
            if(mOnAdjustListener != null){
                mOnAdjustListener.onAdjustFailed();
            }
            return;
        }
        mLeftImageView.setImageResource(R.drawable.frontset_pic_person);

        LayoutParams rightParams = mRightImageView.getLayoutParams();
        rightParams.width = Util.dpToPixel(70);
        rightParams.height = Util.dpToPixel(90);
        mRightImageView.setLayoutParams(rightParams);
        mRightImageView.setImageBitmap(mOriginalBitmap);
        mRightImageView.setBackgroundResource(R.drawable.icon_example_empty);
        mLeftText.setVisibility(View.VISIBLE);
        mRightText.setVisibility(View.VISIBLE);
        // onStop clears mResources, so it is reloaded when the dialog is reused.
        if(mResources == null){
            mResources = getContext().getResources();
        }
        mStartBtn.setVisibility(View.GONE);
        mLayoutAdjust.setVisibility(View.VISIBLE);
        // Sets mCurState, which the adjust buttons need, before the dialog becomes visible.
        toDirectionStep();
        show();
    }

    /** Shows the direction step with no rotation or mirroring chosen. */
    private void toDirectionStep() {
        mLeftBtn.setVisibility(View.GONE);
        mLeftDivider.setVisibility(View.GONE);
        mMidBtn.setText(R.string.adjust_picture_rotate);
        mStepIndicationTv.setText(mResources.getString(R.string.adjust_pic_ori_tips));
        mIsMirror = false;
        mCurRotation = 0;
        mCurState = mDirectionState;
    }

    /**
     * One step of the adjustment: adjust applies the step's change once per middle-button press,
     * and changeStep switches to the other step.
     */
    public interface AdjustState{
        void adjust();
        void changeStep();
    }

    private class DirectionAdjustState implements AdjustState{
        @Override
        public void adjust() {
            // Each press adds 90 and wraps, so 270 + 90 gives 0 and four presses return to the
            // start.
            mCurRotation = (mCurRotation + 90)%360;
            // Rotates the already adjusted preview when there is one, otherwise starts from the
            // original, so the shown image builds up over presses.
            if(mMirrorBitmap != null){
                mMirrorBitmap = BitmapUtils.getRotateBitmap(mMirrorBitmap, 90);
            } else {
                mMirrorBitmap = BitmapUtils.getRotateBitmap(mOriginalBitmap, 90);
            }
            mRightImageView.setImageBitmap(mMirrorBitmap);
        }

        @Override
        public void changeStep() {
            // Entering the mirror step brings back the left button and replaces the right button
            // with finish.
            mLeftBtn.setVisibility(View.VISIBLE);
            mLeftDivider.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.GONE);
            mFinishBtn.setVisibility(View.VISIBLE);
            mStepIndicationTv.setText(mResources.getString(R.string.adjust_dir_mirror_tips));
            mMidBtn.setText(R.string.adjust_picture_mirror);
            mCurState = mMirrorState;
        }
    }

    private class MirrorAdjustState implements AdjustState{
        @Override
        public void adjust() {
            // Toggles, so two presses give false again, matching a preview that has been flipped
            // twice.
            mIsMirror = !mIsMirror;
            // Flips the current adjusted preview, so earlier rotations stay in what is shown.
            if(mMirrorBitmap != null){
                mMirrorBitmap = BitmapUtils.getMirrorBitmap(mMirrorBitmap);
            } else {
                mMirrorBitmap = BitmapUtils.getMirrorBitmap(mOriginalBitmap);
            }
            mRightImageView.setImageBitmap(mMirrorBitmap);
        }

        @Override
        public void changeStep() {
            // The mirror step is reached only through the right button, so going back shows right
            // again and hides finish.
            mFinishBtn.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.VISIBLE);
            // Going back to the direction step discards any rotation and mirroring done so far
            toDirectionStep();
            // Rotations and flips were stacked on mMirrorBitmap, so it is released and the view
            // returns to mOriginalBitmap, matching the rotation 0 and no mirror that
            // toDirectionStep just set.
            if(mMirrorBitmap != null){
                mMirrorBitmap.recycle();
                mMirrorBitmap = null;
            }
            mRightImageView.setImageBitmap(mOriginalBitmap);
        }
    }
}
