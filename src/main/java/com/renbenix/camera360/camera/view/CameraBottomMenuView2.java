/*
 * Bottom camera control bar. onFinishInflate finds the shutter, thumbnail, function, new-point and
 * support views by id, and registers this class as their listener. Clicks on the thumbnail,
 * function and support buttons go to the ICameraBottomMenuView listener. The shutter has no click
 * listener: onTouch compares the down and up positions and reports either a drag or a shutter
 * click. Until setListener is called, every handler returns early. The Mode value is only stored
 * and returned here.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.lib.util.ViewUtils;

import mineRio.Android.Camera360.R;

/**
 *          Camera Bottom Menu.
 *          only support Shutter button , Gallery Entrance button,
 *          Function button,
 *          Support Function button
 */
public class CameraBottomMenuView2 extends LinearLayout implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

    public enum Mode {
        TAKE_PICTURE, // 拍照模式, 录像模式
        SELECT_EFFECT // 选择效果模式
    }

    /**
     * 底部操作区域接口
     *
     */
    public interface ICameraBottomMenuView {
        /**
         * 拍摄按钮点击事件
         */
        public void onShutterBtnClick();

        /**
         * 底部按钮移动事件
         */
        public void onShutterBtnMoving();

        /**
         * 点击进入缩略图预览事件
         */
        public void onGalleryEnterClick();

        /**
         * 按钮长按事件
         */
        public void onShutterBtnLongClick();

        /**
         * 功能按钮点击事件
         */
        public void onFunctionClick();

        /**
         * 辅助功能按钮点击事件
         */
        public void onSupportFunctionClick();
    }

    private ImageView mShutterBtn;
    private ThumbnailView mThumbNailBtn;
    private CameraBottomMenuView2.Mode mMode = CameraBottomMenuView2.Mode.TAKE_PICTURE;
    private ImageView mFunctionBtn;
    private ImageView mFunctionNewPoint;
    private ImageView mSupportFunctionBtn;

    /**
     * Every click, touch and long-click callback does nothing while this is null.
     */
    private ICameraBottomMenuView mListener;

    /**
     * The drag threshold in pixels, checked on each axis separately.
     */
    private static final float MOVE_DISTANCE = 100.0f;
    private float mTouchDownX = 0.0f;
    private float mTouchDownY = 0.0f;
    private float mTouchUpX = 0.0f;
    private float mTouchUpY = 0.0f;

    public CameraBottomMenuView2(Context context) {
        super(context, null);
    }

    public CameraBottomMenuView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the values after each up event. A stored 0 also counts as no recorded down position
     * in onTouch.
     */
    private void clearTouchValue() {
        mTouchDownX = 0.0f;
        mTouchDownY = 0.0f;
        mTouchUpX = 0.0f;
        mTouchUpY = 0.0f;
    }

    public void changeMode(Mode mode) {
        mMode = mode;
    }

    public Mode getCurrentMode() {
        return mMode;
    }

    public ImageView getFunctionBtn() {
        return mFunctionBtn;
    }

    public ImageView getShutterBtn() {
        return mShutterBtn;
    }

    public ImageView getSupportFunctionBtn() {
        return mSupportFunctionBtn;
    }

    public ThumbnailView getThumbNailBtn() {
        return mThumbNailBtn;
    }

    /**
     * INVISIBLE keeps the button's space in the row, while hideSupportFunctionBtn uses GONE and
     * removes it.
     */
    public void hideFunctionBtn() {
        mFunctionBtn.setVisibility(INVISIBLE);
    }

    public void hideModeFunctionNewPoint() {
        mFunctionNewPoint.setVisibility(INVISIBLE);
    }

    public void hideSupportFunctionBtn() {
        mSupportFunctionBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View arg0) {
        if (mListener == null) {
            return;
        }

        // Turns off clicking and turns it back on after 500 ms, so rapid taps fire only once. Also
        // records a statistic with the view id and the current camera mode.
        if (arg0 == mThumbNailBtn) {
            arg0.setClickable(false);
            ViewUtils.setDelayedClickable(arg0, true, 500);
            mListener.onGalleryEnterClick();
            UmengStatistics.Camera.cameraLayBtnClick(mThumbNailBtn.getId(), CameraBusinessSettingModel.instance().getCameraMode());
        } else if (arg0 == mFunctionBtn && mFunctionBtn.isClickable()) {
            arg0.setClickable(false);
            ViewUtils.setDelayedClickable(arg0, true, 500);
            mListener.onFunctionClick();
            UmengStatistics.Camera.cameraLayBtnClick(mFunctionBtn.getId(), CameraBusinessSettingModel.instance().getCameraMode());
        } else if (arg0 == mSupportFunctionBtn && mSupportFunctionBtn.isClickable()) {
            arg0.setClickable(false);
            ViewUtils.setDelayedClickable(arg0, true, 500);
            mListener.onSupportFunctionClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mShutterBtn = (ImageView) findViewById(R.id.shutter_btn);
        // The shutter drawable is chosen here, at inflate time, from the timer switch and its shot
        // limit.
        if (CameraBusinessSettingModel.instance().getTimerSwitchState()) {
            mShutterBtn.setImageDrawable(new ShutterDrawable(getContext(),
                    ShutterDrawable.BtnStyle.CAMERA_TIMER,
                    CameraBusinessSettingModel.instance().getTimerShotLimit()));
        } else {
            mShutterBtn.setImageDrawable(new ShutterDrawable(getContext(),
                    ShutterDrawable.BtnStyle.CAMERA));
        }
        // Shutter clicks come from onTouch, and long presses come from onLongClick.
        mShutterBtn.setOnLongClickListener(this);
        mShutterBtn.setOnTouchListener(this);
        mThumbNailBtn = (ThumbnailView) findViewById(R.id.thumbnail);
        mThumbNailBtn.setOnClickListener(this);

        mFunctionBtn = (ImageView) findViewById(R.id.function_btn);
        mFunctionBtn.setOnClickListener(this);
        mFunctionNewPoint = (ImageView) findViewById(R.id.function_new_point);

        mSupportFunctionBtn = (ImageView) findViewById(R.id.support_function_btn);
        mSupportFunctionBtn.setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View arg0) {
        if (mListener == null) {
            return false;
        }
        mListener.onShutterBtnLongClick();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        // Returns false so the button's own handling, such as long-press detection, still receives
        // the down event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = event.getX();
            mTouchDownY = event.getY();
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mTouchUpX = event.getX();
            mTouchUpY = event.getY();

            // && binds tighter than ||, so either axis alone can trigger the drag. For example, a
            // down at x 50 and an up at 180 differ by 130, which exceeds 100. An axis whose down
            // coordinate was exactly 0 is ignored.
            if (Math.abs(mTouchUpX - mTouchDownX) > MOVE_DISTANCE && mTouchDownX != 0.0f ||
                    Math.abs(mTouchUpY - mTouchDownY) > MOVE_DISTANCE && mTouchDownY != 0.0f) {
                mListener.onShutterBtnMoving();
                clearTouchValue();
                return false;
            } else {
                // A movement under 100 pixels on both axes counts as a shutter click, which is
                // logged and then forwarded.
                UmengStatistics.Camera.cameraLayBtnClick(mShutterBtn.getId(), CameraBusinessSettingModel.instance().getCameraMode());
                mListener.onShutterBtnClick();
                clearTouchValue();
                return false;
            }
        }
        // Returns true for other actions such as move, which stops the button from handling them.
        return true;
    }

    /**
     * Sets the icon and makes the button visible in one call.
     */
    public void setFunctionBtn(int id) {
        mFunctionBtn.setImageResource(id);
        mFunctionBtn.setVisibility(VISIBLE);
    }

    public void setListener(ICameraBottomMenuView listener) {
        mListener = listener;
    }

    public void setSupportFunctionBtn(int id) {
        mSupportFunctionBtn.setImageResource(id);
        mSupportFunctionBtn.setVisibility(VISIBLE);
    }

    public void showFunctionBtn() {
        mFunctionBtn.setVisibility(VISIBLE);
    }

    public void showModeFunctionNewPoint() {
        mFunctionNewPoint.setVisibility(VISIBLE);
    }
}
