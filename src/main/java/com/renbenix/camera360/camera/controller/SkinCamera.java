/*
 * Runs a front-camera fill-light mode in which the screen itself lights the subject. When the
 * stored fill-light index is not POSITION_DISABLE and the front camera is active, preTakePicture
 * saves the window brightness, forces full brightness and shows a coloured full-screen overlay
 * with a prompt. onPictureTaken, or onPause if the overlay is still up, puts the saved brightness
 * back and hides the overlay. The support function button cycles the colour index, shows a toast,
 * updates its icon and saves the index in the CameraBusinessSettingModel singleton. onStart must
 * run first, because it looks up every view the other callbacks use.
 */
package com.renbenix.camera360.camera.controller;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renbenix.camera360.camera.adapter.FillInColorAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.ShowEffectSelectEvent;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.camera.lib.CameraUtils;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

/**
 * @Description Camera360 皮肤模式
 */
public class SkinCamera extends ModeCameraController {
    private static final String TAG = SkinCamera.class.getSimpleName();

    /**
     * Support function button taken from the bottom menu in onStart; null before then, so the
     * show, hide and set helpers check for null.
     */
    private ImageView mFillInLightBtn;
    /**
     * Full-screen view whose background is set to the chosen fill colour while a fill-lit shot is
     * taken.
     */
    private View mFillFlashView;
    private View mPromptTextView;

    private Activity mOwner;
    /**
     * Window brightness read in preTakePicture just before it is forced to full; hideFillFlash
     * writes it back. It is only set on the fill-light path.
     */
    private float mBrightness;

    public SkinCamera(Activity owner, ModeCameraModel ownerModel) {
        super(ownerModel);
        GLogger.i(TAG, "SkinCamera");
        mOwner = owner;
    }

    /**
     * The visibility check limits restoring to the case where showFillFlash ran, so mBrightness
     * holds the value saved at that time.
     */
    @Override
    public void onPause() {
        super.onPause();

        // 3 表示补光灯关闭
        boolean isFillIn = CameraBusinessSettingModel.instance().getFillInLightIndex() != FillInColorAdapter.POSITION_DISABLE;
        if (isFillIn && mModeCameraModel.getCameraBase().getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (mFillFlashView.getVisibility() == View.VISIBLE) {
                hideFillFlash(mBrightness);
            }
        }
    }

    /**
     * The overlay is hidden and brightness restored before the superclass gets the picture data.
     */
    @Override
    public void onPictureTaken(byte[] data, byte[] rawData, Camera camera, SizeInfo sizeInfo, int orientation) {

        boolean isFillIn = CameraBusinessSettingModel.instance().getFillInLightIndex() != FillInColorAdapter.POSITION_DISABLE;
        if (isFillIn && mModeCameraModel.getCameraBase().getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            hideFillFlash(mBrightness);
        }

        super.onPictureTaken(data, rawData, camera, sizeInfo, orientation);
    }

    /**
     * updateFunctionBtn uses mHolder, so this expects onStart to have run. The fill-light button
     * is shown only for the front camera.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateFunctionBtn();
        if (mModeCameraModel.isFrontCamera()) {
            showFillInLightBtn();
        } else {
            hideFillInLightBtn();
        }
    }

    /**
     * Nothing is appended to the effect for this mode on shutter.
     */
    @Override
    public void onShutter() {
    }

    @Override
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment fragment) {
        super.onStart(holder, fragment);
        mHolder = holder;
        // Overlay and prompt views come from the fragment's root view, so both stay null until
        // this runs.
        mFillFlashView = holder.root.findViewById(R.id.fill_flash_view);
        mPromptTextView = holder.root.findViewById(R.id.fill_flash_text_view);

        mFillInLightBtn = mHolder.mCameraBottomMenuView.getSupportFunctionBtn();

        // 只有一个摄像头时隐藏补光灯按钮
        if (CameraUtils.getCameraNumber() < 2) {
            hideFillInLightBtn();
        } else {
            // setFillInLightBtn also makes the button visible; for the back camera, onResume hides
            // it again.
            setFillInLightBtn(CameraBusinessSettingModel.instance().getFillInLightIndex());
        }

        // Always starts with the coloured icon; onResume's updateFunctionBtn may swap it according
        // to the render setting.
        mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_with_color);
    }

    @Override
    public void onStop() {
        hideFillInLightBtn();
        super.onStop();
    }

    private void showFillFlash() {
        // The colour is derived from the stored index at each capture, so a change made with the
        // support button takes effect on the next shot.
        int color = FillInColorAdapter.posToColor(CameraBusinessSettingModel.instance().getFillInLightIndex());

        Window window = mOwner.getWindow();
        WindowManager.LayoutParams v = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL overrides the system brightness for this window only, at
        // maximum.
        v.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(v);

        mFillFlashView.setBackgroundColor(color);
        mFillFlashView.setVisibility(View.VISIBLE);
        mPromptTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Writes back the brightness value passed in unchanged. If the window had no override when the
     * value was saved, this returns control of brightness to the system setting.
     */
    private void hideFillFlash(float brightness) {
        Window window = mOwner.getWindow();
        WindowManager.LayoutParams v = window.getAttributes();
        v.screenBrightness = brightness;
        window.setAttributes(v);

        mFillFlashView.setVisibility(View.GONE);
        mPromptTextView.setVisibility(View.GONE);
    }

    public void showToast(int resId, int duration) {
        // Passes the controller's current mOrientation so the toast text is drawn rotated to match
        // the device.
        RotateTextToast toast = new RotateTextToast(mOwner, resId, mOrientation);
        toast.show(duration);
    }

    /**
     * Shows a 1500 ms toast naming the new colour when isShowTips is true, then updates the icon.
     * Any index without its own case gets the disabled message. Example: POSITION_GREEN with tips
     * on shows the green string, then the green selector icon.
     */
    private void setFillInLightUI(int index, boolean isShowTips) {
        switch (index) {
            case FillInColorAdapter.POSITION_PRINK:
                if (isShowTips) {
                    showToast(R.string.camera_fill_in_color_prink, 1500);
                }
                break;

            case FillInColorAdapter.POSITION_GREEN:
                if (isShowTips) {
                    showToast(R.string.camera_fill_in_color_green, 1500);
                }
                break;

            case FillInColorAdapter.POSITION_PURPLE:
                if (isShowTips) {
                    showToast(R.string.camera_fill_in_color_pruple, 1500);
                }
                break;

            case FillInColorAdapter.POSITION_DISABLE:
            default:
                if (isShowTips) {
                    showToast(R.string.camera_fill_in_color_disable, 1500);
                }
                break;
        }
        setFillInLightBtn(index);
    }

    public void showFillInLightBtn() {
        if (mFillInLightBtn != null) {
            mFillInLightBtn.setVisibility(View.VISIBLE);
        }
    }

    public void hideFillInLightBtn() {
        if (mFillInLightBtn != null) {
            // INVISIBLE rather than GONE, so the button keeps its space in the bottom menu layout.
            mFillInLightBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSwitchCamera(boolean isFront) {
        // The fill light only works with the front camera, so the button follows the facing.
        if (isFront) {
            showFillInLightBtn();
        } else {
            hideFillInLightBtn();
        }
    }

    @Override
    public void onSupportFunctionClick() {
        // Clicks are ignored until onStart has found the button.
        if (mFillInLightBtn != null) {
            UmengStatistics.Camera.cameraLayBtnClick(0, "bc833a31761642e78dc09c16e4366dd8");

            // 获取下一个颜色
            int index = CameraBusinessSettingModel.instance().getFillInLightIndex();
            // The next colour comes from the stored index, not from the icon. The UI is updated
            // first and the index is saved afterwards.
            index = FillInColorAdapter.nextPosition(index);

            setFillInLightUI(index, true);
            // 保存状态
            CameraBusinessSettingModel.instance().setFillInLightIndex(index);
        }
    }

    @Override
    public void onModeFunctionClick() {
        // The effect type of the current sub-effect gives the key sent in the event; it stays
        // empty when no type is found for that effect.
        String effect = mModeCameraModel.getSubEffect();
        EffectType type = EffectModel.getInstance().getEffectTypeByEffectKey(effect);
        String typeKey = "";
        if (type != null) {
            typeKey = type.getKey();
        }

        // 显示选择列表
        PGEventBus.getInstance().post(new ShowEffectSelectEvent(this.getClass().getSimpleName(),
                typeKey, mHolder.mCameraBottomMenuView, mHolder.root.getContext().getClass().getSimpleName()));
        // The bottom menu view goes into the event and is then made invisible.
        mHolder.mCameraBottomMenuView.setVisibility(View.INVISIBLE);
    }

    public void setFillInLightBtn(int index) {
        // Off icon is the fallback, so an index with no case shows as off.
        int resId = R.drawable.camera_fillin_light_off_selector;
        switch (index) {
            case FillInColorAdapter.POSITION_DISABLE:
                resId = R.drawable.camera_fillin_light_off_selector;
                break;

            case FillInColorAdapter.POSITION_PRINK:
                resId = R.drawable.camera_fillin_light_prink_selector;
                break;

            case FillInColorAdapter.POSITION_PURPLE:
                resId = R.drawable.camera_fillin_light_purple_selector;
                break;

            case FillInColorAdapter.POSITION_GREEN:
                resId = R.drawable.camera_fillin_light_green_selector;
                break;

            default:
                break;
        }
        if (mFillInLightBtn != null) {
            // Forces the button visible whenever the icon is set, including after
            // hideFillInLightBtn.
            mFillInLightBtn.setVisibility(View.VISIBLE);
            mFillInLightBtn.setImageResource(resId);
        }
    }

    @Override
    public void preTakePicture() {

        boolean isFillIn = CameraBusinessSettingModel.instance().getFillInLightIndex() != FillInColorAdapter.POSITION_DISABLE;
        if (isFillIn && mModeCameraModel.getCameraBase().getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Brightness must be read before showFillFlash overwrites it. On this path the
            // superclass preTakePicture is not called.
            mBrightness = mOwner.getWindow().getAttributes().screenBrightness;
            showFillFlash();
        } else {
            super.preTakePicture();
        }
    }

    private void updateFunctionBtn() {
        // The mode button shows the coloured or plain effect-select icon according to the stored
        // render setting.
        boolean enable = CameraBusinessSettingModel.instance().isRenderEnable();
        if (!enable) {
            mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_without_color);
        } else {
            mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_with_color);
        }
    }

}
