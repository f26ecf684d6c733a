/*
 * Runs tilt-shift mode around a TiltShiftView that reports its focus band rectangles through
 * change(). onStart binds the view and the two tip views, registers this controller as listener,
 * shows the view and sizes it to the preview; onStartPreview sizes it again once a preview size
 * exists. While the tips setting is on, change() places one tip near each rectangle. The first
 * touch or single tap hides the tips and saves the setting as off, so they stop appearing. The
 * mode button switches direction and its icon, and onShutter copies the view's effect append into
 * the model.
 */
package com.renbenix.camera360.camera.controller;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.view.TiltShiftView;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.UIContants;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.MathUtils;
import com.renbenix.lib.util.Util;

import mineRio.Android.Camera360.R;

/**
 * @Description 移轴模式
 */
class TiltShiftCamera extends ModeCameraController implements TiltShiftView.TipRectChangedListener {
    private static final String TAG = TiltShiftCamera.class.getName();

    /**
     * Looked up in onStart; every other callback dereferences it, so onStart must come first.
     */
    private TiltShiftView mTiltShiftView;

    private View mTiltShiftTipsV;
    private TextView mTiltShiftTipsVText;
    private View mTiltShiftTipsH;
    private TextView mTiltShiftTipsHText;

    public TiltShiftCamera(ModeCameraModel ownerModel) {
        super(ownerModel);
    }

    @Override
    public void change(Rect vRect, Rect hRect, int direct) {

        // Once the tips have been dismissed, rectangle changes no longer move or show them.
        if (CameraBusinessSettingModel.instance().getTiltShitTipsOn () == false) {
            return;
        }

        // Direction 0 lays the tips out vertically. The view's rectangles are in its own
        // coordinates, so getTop() is added to turn them into margins in the parent. Example:
        // vRect 720 wide and a 200-wide tip gives a left margin of 360 - 100 = 260, centring it.
        if (direct == 0) {
            mTiltShiftTipsV.setVisibility(View.VISIBLE);
            mTiltShiftTipsH.setVisibility(View.VISIBLE);

            // The V tip's bottom edge lines up with vRect.bottom; the H tip's top edge lines up
            // with hRect.top.
            Util.setViewMargin(mTiltShiftTipsV, vRect.width() / 2 - mTiltShiftTipsV.getWidth() / 2,
                    vRect.bottom - mTiltShiftTipsV.getHeight() + mTiltShiftView.getTop(), 0, 0);
            Util.setViewMargin(mTiltShiftTipsH, hRect.width() / 2 - mTiltShiftTipsH.getWidth() / 2,
                    hRect.top + mTiltShiftView.getTop(), 0, 0);

            mTiltShiftTipsVText.setText(R.string.tilt_shift_tips_for_pos);
            mTiltShiftTipsHText.setText(R.string.tilt_shift_tips_for_size);
        } else {
            mTiltShiftTipsV.setVisibility(View.VISIBLE);
            mTiltShiftTipsH.setVisibility(View.VISIBLE);

            // In the other direction the V tip sits against vRect's right edge and the H tip
            // against hRect's left edge, each centred vertically, and the two texts swap.
            Util.setViewMargin(mTiltShiftTipsV, vRect.right - mTiltShiftTipsV.getWidth(),
                    vRect.height() / 2 - mTiltShiftTipsV.getHeight() / 2 + mTiltShiftView.getTop(), 0, 0);
            Util.setViewMargin(mTiltShiftTipsH, hRect.left,
                    hRect.height() / 2 - mTiltShiftTipsH.getHeight() / 2 + mTiltShiftView.getTop(), 0, 0);

            mTiltShiftTipsVText.setText(R.string.tilt_shift_tips_for_size);
            mTiltShiftTipsHText.setText(R.string.tilt_shift_tips_for_pos);
        }
    }

    @Override
    public void onModeFunctionClick() {
        // The view switches its direction first, and the icon is then chosen from the direction it
        // reports.
        mTiltShiftView.refreshTilfShiftUI();

        int direction = mTiltShiftView.getTilfShiftDirect();
        if (direction == TiltShiftView.TILF_HOR) {
            mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.tiltshift_h);
        } else {
            mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.tiltshift_v);
        }

        mTiltShiftView.invalidate();
    }

    @Override
    public void onShutter() {
        // The view's effect append is copied into the model at shutter time, so the band position
        // used is the one when the shot is taken.
        mModeCameraModel.setEffectAppend(mTiltShiftView.getEffectAppend());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mTiltShiftTipsH.setVisibility(View.INVISIBLE);
        mTiltShiftTipsV.setVisibility(View.INVISIBLE);
        CameraBusinessSettingModel.instance().setTiltShitTipsOn(false);
        // The return value comes from the superclass after the tips are dismissed.
        return super.onSingleTapUp(e);
    }

    @Override
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment fragment) {
        super.onStart(holder, fragment);

        // The generic function button is hidden first; setFunctionBtn below puts the tilt-shift
        // icon back.
        mHolder.mCameraBottomMenuView.hideFunctionBtn();

        mTiltShiftView = (TiltShiftView)mHolder.root.findViewById(R.id.camera_tiltshift_view);
        mTiltShiftView.setListener(this);

        // Logged before updateTiltShiftView, so this shows the size before any resizing.
        GLogger.i(TAG, "mTiltShiftView width = " + mTiltShiftView.getWidth() + " height = "
                + mTiltShiftView.getHeight());

        mTiltShiftTipsV = mHolder.root.findViewById(R.id.tiltshift_tips_v);
        mTiltShiftTipsH = mHolder.root.findViewById(R.id.tiltshift_tips_h);

        mTiltShiftTipsVText = (TextView)mTiltShiftTipsV.findViewById(R.id.tv_tiltshift_tips_v);
        mTiltShiftTipsHText = (TextView)mTiltShiftTipsH.findViewById(R.id.tv_tiltshift_tips_h);

        mTiltShiftView.setOnCustomGentureListener(fragment);
        mTiltShiftView.show();

        mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.tiltshift_h);

        // 强制绘图
        mTiltShiftView.invalidate();

        mTiltShiftView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTiltShiftTipsH.setVisibility(View.INVISIBLE);
                mTiltShiftTipsV.setVisibility(View.INVISIBLE);
                CameraBusinessSettingModel.instance().setTiltShitTipsOn(false);
                // Returning false leaves the touch for TiltShiftView's own handling; this listener
                // only dismisses the tips.
                return false;
            }
        });
        // The preview size may not exist yet; onStartPreview repeats this once it does.
        updateTiltShiftView();
    }

    @Override
    public void onStartPreview() {
        GLogger.e(TAG, TAG + " onStartPreview");
        super.onStartPreview();

        updateTiltShiftView();
    }

    @Override
    public void onStop() {
        // Tips are hidden and the direction reset before super.onStop, so the next onStart begins
        // from reset state.
        mTiltShiftView.hide();

        mTiltShiftTipsH.setVisibility(View.INVISIBLE);
        mTiltShiftTipsV.setVisibility(View.INVISIBLE);
        mTiltShiftView.resetTilfShiftDirect();

        super.onStop();
    }

    @Override
    public void onSwitchCamera(boolean isFront) {

    }

    private void updateTiltShiftView() {
        GLogger.i(TAG, "updateTiltShiftView");
        SizeInfo previewSize = CameraSettingModel.instance().getPreviewSize();
        // No preview size yet: the layout is left as it is.
        if (previewSize == null) {
            return;
        }

        // Width and height are swapped before bounding to the display, e.g. a 1920x1080 preview
        // becomes 1080x1920.
        SizeInfo newSize = new SizeInfo(previewSize.getHeight(), previewSize.getWidth());
        newSize = MathUtils.scaleSizeToBound(newSize, UIContants.getDisplaySize());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTiltShiftView.getLayoutParams();
        params.width = newSize.getWidth();
        params.height = newSize.getHeight();

        // Logged before setLayoutParams, so the sizes shown are still the old ones.
        GLogger.i(TAG, "New mTiltShiftView width = " + mTiltShiftView.getWidth() + " new height = "
                + mTiltShiftView.getHeight());

        mTiltShiftView.setLayoutParams(params);

        mTiltShiftView.invalidate();
    }
}
