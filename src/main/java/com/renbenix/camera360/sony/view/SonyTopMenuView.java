/*
 * Top menu bar of the Sony camera screen: it binds its item views after inflation and turns clicks
 * into calls on an ICameraMenuBarView controller. Every click first calls onTopMenuClick, then the
 * view id picks the action: cloud home and camera store are forwarded, the timer steps through a
 * string array and stores its index in CameraBusinessSettingModel, the postview size steps through
 * still sizes listed by SonyCameraParameters, and the other-setting button toggles a popup.
 * updateView and updateTimerCamera pull state back in from those stores. Popup show and hide call
 * the controller without a null check, so setController must come first.
 */
package com.renbenix.camera360.sony.view;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.view.CameraMenuBarPopupView;
import com.renbenix.camera360.lib.camera.view.CameraTopMenuView;
import com.renbenix.camera360.lib.camera.view.TopMenuItemSwitcher;
import com.renbenix.camera360.lib.camera.view.TopMenuItemTextSwitch;
import com.renbenix.camera360.lib.camera.view.TopMenuViewItem;
import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.camera360.sony.SonyCameraParameters;
import com.renbenix.lib.util.Util;

import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * Sony 相机顶部菜单栏类
 */

public class SonyTopMenuView
        extends BaseView
        implements View.OnClickListener {
    private static final String TAG = SonyTopMenuView.class.getName();
    /**
     * The countdown limit for timer index i > 0 is COUNT_DOWN_TIME[i - 1]; index 0 means the timer
     * is off.
     */
    private static final int[] COUNT_DOWN_TIME = Util.COUNT_DOWN_TIME;

    private TopMenuViewItem mCloudItem;
    private TopMenuItemTextSwitch mTimerItem;
    private TopMenuViewItem mOtherSettingItem;
    private TopMenuItemSwitcher mTouchShotItem;
    private TopMenuItemTextSwitch mFocusModeItem;
    private TopMenuItemTextSwitch mPostViewSizeItem;
    private CameraMenuBarPopupView popOtherSetting = null;

    /**
     * Receives menu events; while it is null most actions are skipped, but the timer index is
     * still stored.
     */
    private ICameraMenuBarView mController;

    /**
     * Drawables for the other-setting switch, index 0 off and 1 on.
     */
    public static final int[] sOtherSettingSwitchImgRes = new int[]{
            R.drawable.camera_othersetting_off,
            R.drawable.camera_othersetting_on
    };

    /**
     * Position in mTimerValues; 0 is the off entry.
     */
    private int mTimeCurrentIndex = 0;
    private String[] mTimerValues;


    public SonyTopMenuView(Context context) {
        this(context, null, -1);
    }

    public SonyTopMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SonyTopMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setController(ICameraMenuBarView controller) {
        mController = controller;
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        super.setOrientation(degree,animation);
        mOtherSettingItem.getRotateImageView().setOrientation(degree, animation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These write into a static array of CameraTopMenuView, so the colors apply to every user
        // of that array.
        CameraTopMenuView.mTextColorRes[0] = getResources().getColorStateList(R.color.popup_disabled_item_text_color_selector);
        CameraTopMenuView.mTextColorRes[1] = getResources().getColorStateList(R.color.popup_item_text_color_selector);

        mCloudItem = new TopMenuViewItem((RotateImageView) findViewById(R.id.sony_btn_cloud_home));
        mOtherSettingItem = new TopMenuViewItem((RotateImageView) findViewById(R.id.sony_btn_other_setting));

        mTouchShotItem = (TopMenuItemSwitcher) findViewById(R.id.sony_touch_shot);
        mTimerItem = (TopMenuItemTextSwitch) findViewById(R.id.sony_camera_timer);

        mPostViewSizeItem = (TopMenuItemTextSwitch) findViewById(R.id.sony_postview_size);
        mFocusModeItem = (TopMenuItemTextSwitch) findViewById(R.id.sony_focus_mode);

        mCloudItem.setOnClickListener(this);
        mOtherSettingItem.setOnClickListener(this);

        mTouchShotItem.setOnClickListener(this);
        mTimerItem.setOnClickListener(this);

        mPostViewSizeItem.setOnClickListener(this);
        mFocusModeItem.setOnClickListener(this);


        View cameraStore = findViewById(R.id.sony_goto_camera_store);
        cameraStore.setOnClickListener(this);

        popOtherSetting = (CameraMenuBarPopupView) findViewById(R.id.sony_pop_other_setting);

        mTimeCurrentIndex = CameraBusinessSettingModel.instance().getSonyTimerIndex();
        // The model's timer switch is on for any stored index other than 0.
        CameraBusinessSettingModel.instance().setSonyTimerSwitchState(mTimeCurrentIndex != 0);

        mTimerValues = getResources().getStringArray(R.array.options_settings_timer_values);

        if (mTimerValues != null) {
            mTimerItem.setText(mTimerValues[mTimeCurrentIndex]);
            // Example: a stored index of 2 sets the limit to COUNT_DOWN_TIME[1].
            if (mTimeCurrentIndex > 0) {
                CameraBusinessSettingModel.instance().setSonyTimerValueLimit(COUNT_DOWN_TIME[mTimeCurrentIndex - 1]);
            }
        } else {
            mTimerItem.setText("off");
        }

        // This class never makes the focus item visible again; other code can through
        // getFocusModeItem.
        mFocusModeItem.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, including ids no case below handles.
        if (mController != null)
            mController.onTopMenuClick();
        switch (v.getId()) {
            case R.id.sony_btn_cloud_home:
                if (mController != null)
                    mController.onCloudHomeClick();
                break;
            case R.id.sony_btn_other_setting:
                // The popup anchor is recomputed from the button's current position before each
                // toggle.
                initPopupViews();
                if (popOtherSetting.getVisibility() == VISIBLE) {
                    hideOtherSettingPopMenu();
                } else {
                    showOtherSettingPopMenu();
                }
                break;
            case R.id.sony_touch_shot:
                if (mController != null) {
                    // The item flips only when a controller exists, and the controller gets the
                    // new checked state.
                    mTouchShotItem.setChecked(!mTouchShotItem.isChecked());
                    mController.onTouchShotSwitch(mTouchShotItem.isChecked());
                }
                break;
            case R.id.sony_camera_timer:
                // Advances cyclically, e.g. with four values index 3 wraps to 0 (off); the index
                // is stored even without a controller.
                mTimeCurrentIndex = (mTimeCurrentIndex + 1) % mTimerValues.length;
                CameraBusinessSettingModel.instance().setSonyTimerIndex(mTimeCurrentIndex);
                if (mController != null && mTimerValues != null) {
                    mTimerItem.setText(mTimerValues[mTimeCurrentIndex]);

                    // Going back to 0 leaves the last limit in the model; the off state reaches
                    // the controller only through onCameraTimerSwitch(false).
                    if (mTimeCurrentIndex > 0) {
                        CameraBusinessSettingModel.instance().setSonyTimerValueLimit(COUNT_DOWN_TIME[mTimeCurrentIndex - 1]);
                    }
                    mController.onCameraTimerSwitch(mTimeCurrentIndex != 0);
                }
                break;
            case R.id.sony_postview_size: {
                String currentSize = SonyCameraParameters.getInstance().get("still-size");
                List<String> valuesList = SonyCameraParameters.getInstance()
                        .getSupportStillSize("still-size-values");
                if (!TextUtils.isEmpty(currentSize) && valuesList != null && valuesList.size() > 0) {
                    // indexOf gives -1 for a size not in the list, so the first size is chosen;
                    // with [A, B, C] and current C, (2 + 1) % 3 = 0 picks A.
                    int index = (valuesList.indexOf(currentSize) + 1) % valuesList.size();
                    String newSize = valuesList.get(index);
                    // Only the label changes here; SonyCameraParameters is not written, and the
                    // controller gets both the old and new size.
                    mPostViewSizeItem.setText(newSize);
                    if (mController != null) {
                        mController.onTopBarPostViewSizeChanged(currentSize, newSize);
                    }
                }
            }
            break;
            case R.id.sony_goto_camera_store:
                if (mController != null)
                    mController.onCameraStoreClick();
                break;
            default:
                break;
        }
    }


    /**
     * Same result as isMenuBarActivated: both report whether the popup is visible.
     */
    public boolean isShownPopMenu() {
        if (popOtherSetting.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    private void initPopupViews() {
        Point ancorPoint = new Point();
        Point contentSettingPoint = new Point();
        // Anchor x is the horizontal center of the other-setting button; the content is placed 20
        // left of the button's right edge.
        ancorPoint.set(mOtherSettingItem.getRotateImageView().getLeft() + mOtherSettingItem.getRotateImageView().getMeasuredWidth() / 2, 5);
        contentSettingPoint.set(mOtherSettingItem.getRotateImageView().getRight() - 20, 0);
        popOtherSetting.setAncorTopPoint(ancorPoint);
        popOtherSetting.setContentTopPoint(contentSettingPoint);
    }

    public void hideOtherSettingPopMenu() {
        if (popOtherSetting.getVisibility() == VISIBLE) {
            popOtherSetting.setVisibility(GONE);
        }
        // The controller call and icon reset run even when the popup was already hidden.
        mController.onMenuBarActivated(false);
        mOtherSettingItem.getRotateImageView().setImageResource(R.drawable.ic_camera_menu_normal);
    }

    public void showOtherSettingPopMenu() {
        popOtherSetting.setVisibility(VISIBLE);
        mController.onMenuBarActivated(true);
        mOtherSettingItem.getRotateImageView().setImageResource(R.drawable.ic_camera_menu_click);
    }

    public boolean isMenuBarActivated() {
        if (popOtherSetting.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    //相机定时时间更新
    public void updateTimerCamera(int index) {
        // The index is not stored in the model and the countdown limit is not updated here.
        mTimeCurrentIndex = index;
        // When the values are not loaded yet they are loaded and entry 0 is shown whatever the
        // index; an index past the array end leaves the text unchanged.
        if (mTimerValues == null) {
            mTimerValues = getResources().getStringArray(R.array.options_settings_timer_values);
            mTimerItem.setText(mTimerValues[0]);
        } else if (mTimeCurrentIndex < mTimerValues.length) {
            mTimerItem.setText(mTimerValues[mTimeCurrentIndex]);
        }
    }

    public TopMenuItemTextSwitch getFocusModeItem() {
        return mFocusModeItem;
    }

    public TopMenuItemTextSwitch getPostViewSizeItem() {
        return mPostViewSizeItem;
    }

    public TopMenuItemSwitcher getTouchShotItem() {
        return mTouchShotItem;
    }

    public void updateFocusModeView(String focusMode) {
    }

    /**
     * Does nothing without a controller; otherwise it syncs the touch-shot check with the stored
     * preference and shows the postview item with the current still-size, or hides it when that
     * value is empty.
     */
    public void updateView() {
        if (mController != null) {
            boolean isTouchShot = CameraBusinessSettingModel.instance().getTouchScreenTakePic();
            mTouchShotItem.setChecked(isTouchShot);
            String postViewSize = SonyCameraParameters.getInstance().get("still-size");
            if (!TextUtils.isEmpty(postViewSize)) {
                if (mPostViewSizeItem.getVisibility() != VISIBLE) {
                    mPostViewSizeItem.setVisibility(VISIBLE);
                }
                mPostViewSizeItem.setText(postViewSize);

            } else if (mPostViewSizeItem.getVisibility() != GONE) {
                mPostViewSizeItem.setVisibility(GONE);
            }
        }
    }

    /**
     * Callbacks of this menu bar; each click reaches onTopMenuClick before its specific callback.
     */
    public interface ICameraMenuBarView {
        // About MenuBar
        void onMenuBarActivated(boolean active);

        // About TopMenu
        void onTopMenuClick();

        void onCloudHomeClick();

        void onCameraStoreClick();

        void onCameraTimerSwitch(boolean open);

        void onTopBarPostViewSizeChanged(String currentSize, String newSize);

        void onTopBarFocusModeChanged(String currentFocusMode, String newSelectedMode);

        void onTouchShotSwitch(boolean open);

        // About OtherSettingMenu
        void onShootModeChange(String newSelectedMode);
    }
}
