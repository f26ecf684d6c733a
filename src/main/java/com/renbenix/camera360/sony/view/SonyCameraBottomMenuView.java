/*
 * Bottom camera menu with a shutter button and a thumbnail button, whose clicks are forwarded to a
 * listener given through setListener. After inflation it picks the shutter icon from the timer
 * setting and sets itself as click listener on both buttons. onTouch separates a swipe from a tap
 * on release using a 100 px threshold. onTouch and onLongClick are not set as listeners in
 * onFinishInflate. Rotation and thumbnail images are passed on to the thumbnail view.
 */
package com.renbenix.camera360.sony.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.view.ShutterDrawable;
import com.renbenix.camera360.camera.view.ThumbnailView;
import com.renbenix.camera360.lib.ui.Rotatable;

import mineRio.Android.Camera360.R;

public class SonyCameraBottomMenuView extends LinearLayout implements Rotatable, View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    /**
     * onClick raises the gallery and shutter-click callbacks, onTouch raises the moving and
     * shutter-click ones, and onLongClick raises the long-click one. onModeFunctionClick and
     * onPreviewFunClick are not called from this class.
     */
    public interface ICameraBottomMenuView {

        void onShutterBtnClick();

        void onShutterBtnMoving();

        void onGalleryEnterClick();

        void onModeFunctionClick();

        void onPreviewFunClick();

        void onShutterBtnLongClick();
    }

    /**
     * Distance in pixels along either axis, between down and up, beyond which a release counts as
     * a swipe rather than a tap.
     */
    private static final float MOVE_DISTANCE = 100f;

    /**
     * 拍照快门
     */
    private ImageButton mShutterBtn;
    private ThumbnailView mThumbNailBtn;

    private ICameraBottomMenuView mListener;

    /**
     * Neither constructor looks up children. The buttons are found in onFinishInflate, so they
     * stay null until the view is inflated from XML.
     */
    public SonyCameraBottomMenuView(Context context) {
        super(context, null);
    }

    public SonyCameraBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 获取快门按钮
     *
     * @return
     */
    public ImageButton getShutterBtn() {
        return mShutterBtn;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mShutterBtn = (ImageButton) findViewById(R.id.sony_shutter_btn);

        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        boolean isTimerOn = model.getSonyTimerSwitchState();
        int timerNum = model.getSonyTimerShotLimit();

        // The timer icon with a count is used only when the timer is on and the limit is positive.
        // A limit of zero or below falls back to the plain camera icon.
        if (isTimerOn && timerNum > 0) {
            mShutterBtn.setImageDrawable(new ShutterDrawable(getContext(), ShutterDrawable.BtnStyle.CAMERA_TIMER, timerNum));
        } else {
            mShutterBtn.setImageDrawable(new ShutterDrawable(getContext(), ShutterDrawable.BtnStyle.CAMERA));
        }

        mShutterBtn.setOnClickListener(this);

        mThumbNailBtn = (ThumbnailView) findViewById(R.id.sony_thumbnail);
        mThumbNailBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setListener are dropped.
        if (null == mListener) {
            return;
        }

        if (v == mThumbNailBtn) {
            mListener.onGalleryEnterClick();
        } else if (v == mShutterBtn) {
            mListener.onShutterBtnClick();
        }
    }

    /**
     * Coordinates relative to the touched view. A value of 0 doubles as "no down recorded" and is
     * restored by clearTouchValue.
     */
    private float mTouchDownX = 0;
    private float mTouchDownY = 0;
    private float mTouchUpX = 0;
    private float mTouchUpY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = event.getX();
            mTouchDownY = event.getY();

            // Returning false on down leaves the gesture to the view's own touch handling, so its
            // click and long-click processing still run.
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mTouchUpX = event.getX();
            mTouchUpY = event.getY();

            // A down coordinate of exactly 0 is read as unset, so a touch that started at x 0
            // never counts as a horizontal swipe. Example: down at (50, 200), up at (180, 210)
            // gives dx 130 > 100, which is a swipe.
            if ((Math.abs(mTouchUpX - mTouchDownX) > MOVE_DISTANCE && mTouchDownX != 0) ||
                    (Math.abs(mTouchUpY - mTouchDownY) > MOVE_DISTANCE && mTouchDownY != 0)) {
                // Unlike onClick there is no null check, so the listener must be set before
                // touches arrive.
                mListener.onShutterBtnMoving();
                clearTouchValue();
                return false;
            } else {
                mListener.onShutterBtnClick();
                clearTouchValue();
                return false;
            }
        }

        // Other actions, such as moves, return true.
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // Also needs the listener to be set. Returning true consumes the long press.
        mListener.onShutterBtnLongClick();
        return true;
    }


    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Only the thumbnail is rotated; the shutter button is left as it is.
        mThumbNailBtn.setOrientation(orientation, animation);
    }

    /**
     * 下面的几个图标被点击
     *
     * @param listener
     */
    public void setListener(ICameraBottomMenuView listener) {
        mListener = listener;
    }

    public void setThumbNail(Bitmap bitmap) {
        mThumbNailBtn.setThumb(bitmap, false);
    }

    // 设置缩略图

    public void setThumbNail(Bitmap bitmap, boolean animation) {
        mThumbNailBtn.setThumb(bitmap, animation);
    }

    /**
     * Clears all four values so the next gesture starts from the unset state of zero.
     */
    private void clearTouchValue() {
        mTouchDownX = 0;
        mTouchDownY = 0;
        mTouchUpX = 0;
        mTouchUpY = 0;
    }

}
