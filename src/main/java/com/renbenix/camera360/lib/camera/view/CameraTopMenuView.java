/*
 * Runs the camera screen's top menu bar: four rotating buttons (home, switch camera, flash,
 * settings) and the frame, touch-shot, timer, personal-center and store items, with a flash-mode
 * popup and a settings popup. onFinishInflate binds every child by id and restores the timer state
 * from the CameraBusinessSettingModel singleton. The host then calls setController and updateView,
 * which builds the flash list through initFlashMode. Clicks go through onClick, which reports
 * onTopMenuClick first and then dispatches by view id; picks in the flash list go through
 * onItemClick, which writes the flash preference. At most one popup is open at a time, and while
 * one is open a tap on this view closes it.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.view.CameraMenuBarListView;
import com.renbenix.camera360.camera.view.CameraMenuBarPopupView;
import com.renbenix.camera360.lib.camera.lib.parameters.IconListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.PreferenceGroup;
import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.mycenter.PGMessageManager;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;

/**
 * Listens both to its own buttons and to the flash-mode list. Every field is looked up by id in
 * onFinishInflate, so the inflated layout must contain each of those ids.
 */
public class CameraTopMenuView extends BaseView implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Keys accepted by getTopMenuItem; any other value makes it return null.
     */
    public static final int HOME_ITEM = 7;
    public static final int SWITCH_ITEM = 8;
    public static final int FLASH_ITEM = 9;
    public static final int OTHER_SETTING_ITEM = 10;

    /**
     * Alpha values used by enableFlashMode: 255 is fully opaque and 102 is 102/255, which is 40%
     * opacity.
     */
    public static final int ENABLED_ALPHA = 255;
    public static final int DISABLED_ALPHA = 102;

    /**
     * Callbacks the host implements, all reached through mController. The popup show and hide
     * methods call onMenuBarActivated without a null check, so a controller must be set before
     * either popup opens.
     */
    public static interface ICameraMenuBarView {
        public void onCloudHomeClick();

        public void onSwitchCameraClick();

        public void onFlashModeClick();

        /**
         * isOpen is true when the square 1x1 frame is now on.
         */
        public void onPicFrameClick(boolean isOpen);

        public void onCameraStoreClick();

        public void onPersonalCenterClick();

        /**
         * Sent before the item-specific callback on every click that onClick handles, including
         * ids it otherwise ignores.
         */
        public void onTopMenuClick();

        public void onCameraTimerSwitch(boolean isOpen);

        public void onTouchShotSwitch(boolean isOpen);

        /**
         * Read by updateView to decide whether the switch-camera button is visible or GONE.
         */
        public boolean couldSwitchCamera();

        /**
         * Receives true when a popup opens and false when it closes.
         */
        public void onMenuBarActivated(boolean b);
    }

    /**
     * Values stored under the two preview-frame preference keys: "1x1" means a square frame and
     * "None" means no frame.
     */
    public static final String FRAME_NONE_STRING = "None";
    public static final String FRAME_1X1_STRING = "1x1";
    /**
     * Static, so shared by all instances and overwritten on each inflation. Index 0 holds the
     * disabled-item text colors and index 1 holds the normal ones.
     */
    public static final ColorStateList[] mTextColorRes = new ColorStateList[2];

    private static final String TAG = CameraTopMenuView.class.getName();
    /**
     * Countdown values offset by one from the timer options: option i (i > 0) uses
     * COUNT_DOWN_TIME[i - 1], because option 0 means the timer is off.
     */
    private static final int[] COUNT_DOWN_TIME = Util.COUNT_DOWN_TIME;
    private TopMenuViewItem mHomeItem;
    private TopMenuViewItem mSwitchCameraItem;
    private TopMenuViewItem mFlashItem;
    private TopMenuViewItem mOtherSettingItem;
    private View mOtherSettingItemParent;
    private TopMenuItemSwitcher mPicFrameItem;
    private TopMenuItemSwitcher mTouchShotItem;
    private TopMenuItemTextSwitch mTimerItem;
    private TopMenuItemMore myCenterItem;
    private TopMenuItemMore mCameraStoreItem;
    /**
     * Red dot shown on the settings button when the personal-center or store item has something
     * new.
     */
    private View mSettingItemPopView;
    /**
     * The popups' visibility is the only record of whether they are open; show, hide,
     * isShownPopMenu and onClick all read it.
     */
    private CameraMenuBarPopupView popFlashMode = null;
    private CameraMenuBarPopupView popOtherSetting = null;

    private ICameraMenuBarView mController;
    private CameraMenuBarListView mListFlashMode = null;

    public static final int[] sOtherSettingSwitchImgRes = {R.drawable.camera_othersetting_off, R.drawable.camera_othersetting_on};
    private String[] mTimerValues;
    /**
     * Index into mTimerValues; 0 means the timer is off.
     */
    private int mTimeCurrentIndex = 0;

    /**
     * Square-frame state mirrored on mPicFrameItem. switchPicFrame toggles or recomputes it, and
     * dismissPreviewRationFun clears it.
     */
    private boolean isCurrentFrameSquare = false;


    public CameraTopMenuView(Context context) {
        this(context, null, -1);
    }

    public CameraTopMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CameraTopMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Anchors each popup under its button using layout coordinates, so it only gives correct
     * points after layout; onClick calls it before every toggle. Example: a settings parent at
     * left 300 with measured width 80 puts the anchor at (340, 5) and the content edge at (right -
     * 20, 0).
     */
    private void initPopupViews() {
        Point p1 = new Point();
        Point p2 = new Point();
        p1.set(mOtherSettingItemParent.getLeft() + mOtherSettingItemParent.getMeasuredWidth() / 2, 5);
        p2.set(mOtherSettingItemParent.getRight() - 20, 0);
        popOtherSetting.setAncorTopPoint(p1);
        popOtherSetting.setContentTopPoint(p2);

        p1 = new Point();
        p2 = new Point();
        p1.set(mFlashItem.getRotateImageView().getLeft() + mFlashItem.getRotateImageView().getMeasuredWidth() / 2, 5);
        p2.set(mFlashItem.getRotateImageView().getRight(), 0);
        // Only the flash popup gets setAlign(true); the settings popup keeps its default.
        popFlashMode.setAlign(true);
        popFlashMode.setAncorTopPoint(p1);
        popFlashMode.setContentTopPoint(p2);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The popups and the flash list must be found here, because onClick, the show and hide
        // methods and initFlashMode dereference them without null checks.
        popOtherSetting = (CameraMenuBarPopupView) findViewById(R.id.pop_other_setting);
        popFlashMode = (CameraMenuBarPopupView) findViewById(R.id.pop_flash_mode);

        mListFlashMode = (CameraMenuBarListView) findViewById(R.id.list_flash_mode);

        mTextColorRes[0] = getResources().getColorStateList(R.color.popup_disabled_item_text_color_selector);
        mTextColorRes[1] = getResources().getColorStateList(R.color.popup_item_text_color_selector);

        mSettingItemPopView = findViewById(R.id.image_setting_function_new_red_point);

        // init menu bar
        mHomeItem = new TopMenuViewItem((RotateImageView) findViewById(R.id.btn_cloud_home));
        mSwitchCameraItem = new TopMenuViewItem((RotateImageView) findViewById(R.id.btn_switch_camera));
        mFlashItem = new TopMenuViewItem((RotateImageView) findViewById(R.id.btn_flash_mode));
        RotateImageView btn_other_setting = (RotateImageView) findViewById(R.id.btn_other_setting);
        mOtherSettingItemParent = findViewById(R.id.btn_other_setting_parent);
        mOtherSettingItem = new TopMenuViewItem(btn_other_setting);
        mTouchShotItem = (TopMenuItemSwitcher) findViewById(R.id.touch_shot);
        mTimerItem = (TopMenuItemTextSwitch) findViewById(R.id.camera_timer);
        mPicFrameItem = (TopMenuItemSwitcher) findViewById(R.id.layout_setting_frame);
        myCenterItem = (TopMenuItemMore) findViewById(R.id.layout_setting_my_center);
        mCameraStoreItem = (TopMenuItemMore) findViewById(R.id.layout_setting_camera_store);

        mHomeItem.setOnClickListener(this);
        mSwitchCameraItem.setOnClickListener(this);
        mFlashItem.setOnClickListener(this);
        mOtherSettingItem.setOnClickListener(this);
        mTouchShotItem.setOnClickListener(this);
        mTimerItem.setOnClickListener(this);
        myCenterItem.setOnClickListener(this);
        mCameraStoreItem.setOnClickListener(this);
        mPicFrameItem.setOnClickListener(this);

        // Restores the saved timer. For example, index 2 shows mTimerValues[2] and sets the
        // countdown limit to COUNT_DOWN_TIME[1]. Index 0 shows the first label and leaves the
        // stored limit unchanged.
        mTimerValues = getResources().getStringArray(R.array.options_settings_timer_values);
        mTimeCurrentIndex = CameraBusinessSettingModel.instance().getTimerIndex(CameraBusinessSettingModel.instance().getTimerShotLimit());
        // The timer switch state is on exactly when the restored index is non-zero.
        CameraBusinessSettingModel.instance().setTimerSwitchState(0 != mTimeCurrentIndex);
        if (mTimerValues != null) {
            mTimerItem.setText(mTimerValues[mTimeCurrentIndex]);
            if (mTimeCurrentIndex > 0) {
                CameraBusinessSettingModel.instance().setTimerValueLimit(COUNT_DOWN_TIME[mTimeCurrentIndex - 1]);
            }
        } else {
            mTimerItem.setText("off");
        }


    }

    /**
     * Only the four RotateImageView buttons turn with the device; the switch and text items are
     * not rotated here.
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        super.setOrientation(orientation, animation);

        mHomeItem.getRotateImageView().setOrientation(orientation, animation);
        mSwitchCameraItem.getRotateImageView().setOrientation(orientation, animation);
        mFlashItem.getRotateImageView().setOrientation(orientation, animation);
        mOtherSettingItem.getRotateImageView().setOrientation(orientation, animation);
    }

    /**
     * Disables the flash button and stops when the flash preference is missing or has no entries.
     * Otherwise it sets the current icon and builds one list row per entry. Each entry is treated
     * as a string-resource name and resolved to its display text when such a resource exists. That
     * text then selects one of four drawables.
     */
    public void initFlashMode() {
        IconListPreference flashModePreference = (IconListPreference) PreferenceGroup.get().findPreference("key_camera_flashmode");
        if (flashModePreference == null || flashModePreference.getEntries().length <= 0) {
            mFlashItem.getRotateImageView().setEnabled(false);
            return;
        }
        mFlashItem.getRotateImageView().setEnabled(true);
        // findIndexOfValue may give -1 when the stored value is not among the entries;
        // updateFlashMode then leaves the icon alone.
        updateFlashMode(flashModePreference.findIndexOfValue(flashModePreference.getValue()));
        Object[] entryarray = flashModePreference.getEntries();
        HashMap<String, Integer> flashmoderesource = new HashMap<String, Integer>();
        flashmoderesource.put(getResources().getString(R.string.pref_camera_flashmode_entry_auto), R.drawable.ic_camera_top_bar_flash_auto);
        flashmoderesource.put(getResources().getString(R.string.pref_camera_flashmode_entry_on), R.drawable.ic_camera_top_bar_flash_on);
        flashmoderesource.put(getResources().getString(R.string.pref_camera_flashmode_entry_off), R.drawable.ic_camera_top_bar_flash_off);
        flashmoderesource.put(getResources().getString(R.string.pref_camera_flashmode_entry_torch), R.drawable.ic_camera_top_bar_flash_torch);

        ArrayList<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < entryarray.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            String string = (String) entryarray[i];
            // getIdentifier returns 0 when no string resource has that name, and the raw entry is
            // then shown as the label.
            int res = getResources().getIdentifier(string, "string", getContext().getPackageName());
            if (res != 0) {
                string = getResources().getString(res);
            }
            map.put("text", string);
            // Text that matches none of the four localized names maps to null, so that row's image
            // is null.
            map.put("image", flashmoderesource.get(string));
            listData.add(map);
        }
        SimpleAdapter listItemAdapter = new SimpleAdapter(getContext(), listData, R.layout.camera_setting_flashmode_item, new String[]{"text",
                "image"}, new int[]{R.id.tv_flashmode, R.id.iv_flashmode}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                // Re-reads the preference for every row instead of capturing it, so after
                // onItemClick changes the value the highlighted row follows the new value.
                IconListPreference flashModePreference = (IconListPreference) PreferenceGroup.get().findPreference("key_camera_flashmode");
                if (position == flashModePreference.findIndexOfValue(flashModePreference.getValue())) {
                    itemView.findViewById(R.id.iv_flashmode).setSelected(true);
                    itemView.findViewById(R.id.tv_flashmode).setSelected(true);
                } else {
                    itemView.findViewById(R.id.iv_flashmode).setSelected(false);
                    itemView.findViewById(R.id.tv_flashmode).setSelected(false);
                }
                return itemView;
            }
        };

        mListFlashMode.setAdapter(listItemAdapter);
        mListFlashMode.setOnItemClickListener(this);
    }

    /**
     * Sets the flash button icon from the preference's icon ids at the given index. An index of -1
     * or a null icon array leaves the current image as it is.
     */
    private void updateFlashMode(int index) {
        IconListPreference flashModePreference = (IconListPreference) PreferenceGroup.get().findPreference("key_camera_flashmode");
        final int resid[] = flashModePreference.getIconIds();
        if (resid != null && -1 != index) {
            final RotateImageView img = mFlashItem.getRotateImageView();
            if (img.isPressed()) {
                img.setImageResource(resid[index]);
            } else {
                img.setImageResource(flashModePreference.getIconIds()[index]);
            }
        }
    }

    /**
     * Changes only clickability and alpha, not the enabled state that initFlashMode sets. A
     * disabled look therefore does not survive initFlashMode re-enabling the view.
     */
    public void enableFlashMode(boolean bool) {
        mFlashItem.getRotateImageView().setClickable(bool);
        mFlashItem.getRotateImageView().setAlpha(bool ? ENABLED_ALPHA : DISABLED_ALPHA);
    }

    public void disableSwitchCameraView() {
        mSwitchCameraItem.getRotateImageView().setEnabled(false);
    }

    /**
     * Does nothing until a controller is set. Touch shot is only ever switched on here; a false
     * setting leaves the item's current state.
     */
    public void updateView() {
        if (mController != null) {
            if (mController.couldSwitchCamera()) {
                mSwitchCameraItem.getRotateImageView().setVisibility(View.VISIBLE);
            } else {
                mSwitchCameraItem.getRotateImageView().setVisibility(View.GONE);
            }
            initFlashMode();
            if (CameraBusinessSettingModel.instance().getTouchScreenTakePic()) {
                mTouchShotItem.setChecked(true);
            }
        }
    }

    public void setController(ICameraMenuBarView controller) {
        mController = controller;
    }

    @Override
    public void onClick(View v) {
        if (null != mController) {
            mController.onTopMenuClick();
        }
        switch (v.getId()) {
            case R.id.btn_cloud_home:
                UmengStatistics.Camera.cameraLayBtnClick(R.id.btn_cloud_home, CameraBusinessSettingModel.instance().getCameraMode());
                if (null != mController) {
                    mController.onCloudHomeClick();
                }
                break;

            case R.id.btn_switch_camera:
                UmengStatistics.Camera.cameraLayBtnClick(R.id.btn_switch_camera, CameraBusinessSettingModel.instance().getCameraMode());
                if (null != mController) {
                    mController.onSwitchCameraClick();
                }
                break;

            case R.id.btn_flash_mode:
                UmengStatistics.Camera.cameraLayBtnClick(R.id.btn_flash_mode, CameraBusinessSettingModel.instance().getCameraMode());
                // Recomputes popup positions from the current layout before toggling, so the popup
                // follows any change in button placement.
                initPopupViews();
                if (popFlashMode.getVisibility() == View.VISIBLE) {
                    hideFlashPopMenu();
                } else {
                    showFlashPopMenu();
                }
                break;

            case R.id.btn_other_setting:
                UmengStatistics.Camera.cameraLayBtnClick(R.id.btn_other_setting, CameraBusinessSettingModel.instance().getCameraMode());
                initPopupViews();
                if (popOtherSetting.getVisibility() == View.VISIBLE) {
                    hideOtherSettingPopMenu();
                } else {
                    showOtherSettingPopMenu();
                }
                break;

            case R.id.layout_setting_camera_store:
                if (null != mController) {
                    mController.onCameraStoreClick();
                    UmengStatistics.Store.storePV(1);
                }
                break;
            case R.id.layout_setting_my_center:
                if (null != mController) {
                    mController.onPersonalCenterClick();
                }
                break;
            case R.id.layout_setting_frame: {
                switchPicFrame(true, null);
            }
            break;
            case R.id.touch_shot:
                UmengStatistics.Camera.cameraLayBtnClick(R.id.touch_shot, CameraBusinessSettingModel.instance().getCameraMode());
                if (null != mController) {
                    // Flips the switch before reporting its new state, and only when a controller
                    // exists. With no controller, the item does not change.
                    mTouchShotItem.setChecked(!mTouchShotItem.isChecked());
                    mController.onTouchShotSwitch(mTouchShotItem.isChecked());
                }
                break;
            case R.id.camera_timer: {
                UmengStatistics.Camera.cameraLayBtnClick(R.id.camera_timer, CameraBusinessSettingModel.instance().getCameraMode());
                // Cycles through the options and wraps to 0. For example, with 4 labels, index 3
                // becomes 0, which is off. The model is updated even without a controller, but the
                // label and the callback need one.
                mTimeCurrentIndex = (mTimeCurrentIndex + 1) % mTimerValues.length;
                CameraBusinessSettingModel.instance().setTimerIndex(mTimeCurrentIndex);
                CameraBusinessSettingModel.instance().setTimerSwitchState(0 != mTimeCurrentIndex);
                if (mController != null && mTimerValues != null) {
                    mTimerItem.setText(mTimerValues[mTimeCurrentIndex]);
                    if (mTimeCurrentIndex > 0) {
                        // At index 0 the previous limit stays stored; the switch state written
                        // just above marks the timer off.
                        CameraBusinessSettingModel.instance().setTimerValueLimit(COUNT_DOWN_TIME[mTimeCurrentIndex - 1]);
                    }
                    mController.onCameraTimerSwitch(0 != mTimeCurrentIndex);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Maps the public *_ITEM keys to the four rotating buttons. The switch and text items are
     * reached through their own getters instead.
     */
    public TopMenuViewItem getTopMenuItem(int menuItemId) {
        TopMenuViewItem item = null;
        switch (menuItemId) {
            case SWITCH_ITEM:
                item = mSwitchCameraItem;
                break;
            case HOME_ITEM:
                item = mHomeItem;
                break;
            case FLASH_ITEM:
                item = mFlashItem;
                break;
            case OTHER_SETTING_ITEM:
                item = mOtherSettingItem;
            default:
                break;
        }
        return item;
    }

    /**
     * Reads the square-frame state from preferences, shows the frame switch and checks it to
     * match, then returns that state to the caller.
     */
    public boolean loadPreviewRationFun() {
        isCurrentFrameSquare = isSquareFrameFromPref();
        mPicFrameItem.setVisibility(View.VISIBLE);
        mPicFrameItem.setChecked(isCurrentFrameSquare);
        return isCurrentFrameSquare;
    }

    /**
     * Hides the frame switch and clears the in-memory state without writing either frame
     * preference.
     */
    public void dismissPreviewRationFun() {
        mPicFrameItem.setVisibility(View.GONE);
        isCurrentFrameSquare = false;
    }

    /**
     * The frame counts as square when either the effect frame or the normal frame preference is
     * "1x1". Missing keys default to "None".
     */
    public static boolean isSquareFrameFromPref() {
        String frameEffect = PGCameraPreferences.get().getString("key_effect_preview_frame", FRAME_NONE_STRING);
        String frameNormal = PGCameraPreferences.get().getString("key_preview_frame", FRAME_NONE_STRING);
        return isSquareFrame(frameEffect) || isSquareFrame(frameNormal);
    }

    /**
     * Calls equals on the constant, so a null frameType simply gives false.
     */
    public static boolean isSquareFrame(String frameType) {
        return FRAME_1X1_STRING.equals(frameType);
    }


    /**
     * The personal-center dot shows when there are unread messages, count > 0, or the new-version
     * flag is set. The store dot shows when the model reports a new camera. The settings red dot
     * shows when either condition holds. Example: count 0, no messages, no flag and a new camera
     * gives a hidden center dot and visible store and settings dots.
     */
    public void updateSettingPopView(int count) {
        boolean bUpdateVersion = false;
        boolean bRedPoint = false;

        bUpdateVersion = SharedPreferencesSettings.getPreferences(PgCameraApplication.getAppContext(), "red_has_new_version", false);
        if (PGMessageManager.getInstance().getNewMessageCount() > 0 || count > 0 || bUpdateVersion) {
            bRedPoint = true;
            myCenterItem.getImgNewTagView().setVisibility(View.VISIBLE);
        } else {
            // 不显示新消息数的通知,也不显示新版本
            myCenterItem.getImgNewTagView().setVisibility(View.INVISIBLE);
        }

        CameraBusinessSettingModel settingModel = CameraBusinessSettingModel.instance();
        if (settingModel.hasNewCamera()) {
            mCameraStoreItem.getImgNewTagView().setVisibility(View.VISIBLE);
        } else {
            mCameraStoreItem.getImgNewTagView().setVisibility(View.INVISIBLE);
        }

        // 根据显示状态控制设置总体的显示状态
        if (!settingModel.hasNewCamera() && !bRedPoint) {
            // INVISIBLE keeps the dot's space in the layout, unlike the GONE used by
            // hideSettingRedPoint.
            mSettingItemPopView.setVisibility(View.INVISIBLE);
        } else {
            mSettingItemPopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes both items from layout, so the remaining items can take their space.
     */
    public void hideTouchSnapAndTimer() {
        mTimerItem.setVisibility(View.GONE);
        mTouchShotItem.setVisibility(View.GONE);
    }

    public void showTouchSnapAndTimer() {
        mTimerItem.setVisibility(View.VISIBLE);
        mTouchShotItem.setVisibility(View.VISIBLE);

    }

    /**
     * Returns early when already open so the controller is not told twice. The other popup is
     * hidden after this one is made visible, and onMenuBarActivated(true) is sent last. Any false
     * from closing the settings popup therefore comes first, and the final state reported is
     * active.
     */
    public void showFlashPopMenu() {
        if (popFlashMode.getVisibility() == View.VISIBLE) {
            return;
        }
        popFlashMode.setVisibility(View.VISIBLE);
        hideOtherSettingPopMenu();
        mController.onMenuBarActivated(true);
        IconListPreference flashModePreference = (IconListPreference) PreferenceGroup.get().findPreference("key_camera_flashmode");
        if (flashModePreference != null) {
            // Compares the current entry with each flash string's full resource name and switches
            // to the matching pressed ("click") icon. When none matches, the icon stays as
            // updateFlashMode set it.
            String currFlashMode = (String) flashModePreference.getEntry();
            Resources resources = getResources();
            if (currFlashMode.equals(resources.getResourceName(R.string.pref_camera_flashmode_entry_auto))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_auto_click);
            } else if (currFlashMode.equals(resources.getResourceName(R.string.pref_camera_flashmode_entry_off))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_off_click);
            } else if (currFlashMode.equals(resources.getResourceName(R.string.pref_camera_flashmode_entry_on))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_on_click);
            } else if (currFlashMode.equals(resources.getResourceName(R.string.pref_camera_flashmode_entry_torch))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_torch_click);
            }
        }
        // A click on this whole view closes the popup, which gives tap-outside-to-dismiss. This
        // replaces any click listener set on the view earlier.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFlashPopMenu();
            }
        });
    }


    /**
     * Returns early when already closed, so hideAll or a repeat call never sends a second false.
     * The matching normal-state icon is restored the same way showFlashPopMenu picks the pressed
     * one.
     */
    public void hideFlashPopMenu() {
        if (popFlashMode.getVisibility() != View.VISIBLE) {
            return;
        }
        popFlashMode.setVisibility(View.GONE);
        mController.onMenuBarActivated(false);
        IconListPreference flashModePreference = (IconListPreference) PreferenceGroup.get().findPreference("key_camera_flashmode");
        if (flashModePreference != null) {
            String currFlashMode = (String) flashModePreference.getEntry();
            Resources resources = getResources();
            if (currFlashMode.equals(resources.getResourceName(R.string.pref_camera_flashmode_entry_auto))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_auto_normal);
            } else if (currFlashMode.equals(resources.getResourceName(R.string.pref_camera_flashmode_entry_off))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_off_normal);
            } else if (currFlashMode.equals(resources.getResourceName(R.string.pref_camera_flashmode_entry_on))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_on_normal);
            } else if (currFlashMode.equals(resources.getResourceName(R.string.pref_camera_flashmode_entry_torch))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_torch_normal);
            }
        }
        // Drops the tap-outside listener so that, with no popup open, clicks on this view do
        // nothing.
        this.setOnClickListener(null);
    }

    /**
     * Mirrors showFlashPopMenu for the settings popup: it becomes visible, the flash popup is
     * closed, true is reported last, and the pressed menu icon is shown.
     */
    public void showOtherSettingPopMenu() {
        if (popOtherSetting.getVisibility() == View.VISIBLE) {
            return;
        }
        popOtherSetting.setVisibility(View.VISIBLE);
        hideFlashPopMenu();
        mController.onMenuBarActivated(true);
        mOtherSettingItem.getRotateImageView().setImageResource(R.drawable.ic_camera_menu_click);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherSettingPopMenu();
            }
        });
    }


    /**
     * Closes the settings popup only if open, reports false, restores the normal icon and removes
     * the tap-outside listener.
     */
    public void hideOtherSettingPopMenu() {
        if (popOtherSetting.getVisibility() != View.VISIBLE) {
            return;
        }
        popOtherSetting.setVisibility(View.GONE);
        mController.onMenuBarActivated(false);
        mOtherSettingItem.getRotateImageView().setImageResource(R.drawable.ic_camera_menu_normal);
        this.setOnClickListener(null);
    }

    /**
     * GONE here until the next updateSettingPopView call sets the dot back to VISIBLE or
     * INVISIBLE.
     */
    public void hideSettingRedPoint() {
        mSettingItemPopView.setVisibility(View.GONE);
    }

    /**
     * True while either popup is open.
     */
    public boolean isShownPopMenu() {
        return popOtherSetting.getVisibility() == View.VISIBLE || popFlashMode.getVisibility() == View.VISIBLE;
    }

    /**
     * Same test as isShownPopMenu with the operands in the other order.
     */
    public boolean isMenuBarActivated() {
        return popFlashMode.getVisibility() == View.VISIBLE || popOtherSetting.getVisibility() == View.VISIBLE;
    }

    /**
     * Each hide call does nothing when its popup is already closed, so the controller gets exactly
     * one false per popup that was open.
     */
    public void hideAll() {
        hideOtherSettingPopMenu();
        hideFlashPopMenu();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Stores the new value first, so updateFlashMode, the controller callback and the icon
        // choice in hideFlashPopMenu all see the new mode. hideFlashPopMenu may then replace the
        // updateFlashMode icon with the normal-state one for the new entry.
        PreferenceGroup.get().findPreference("key_camera_flashmode").setValueIndex(position);
        updateFlashMode(position);
        if (mController != null) {
            mController.onFlashModeClick();
        }
        hideFlashPopMenu();
        // Only rows currently on screen are children of the list, so only they are cleared here.
        // Recycled rows get their selection recomputed in the adapter's getView.
        for (int i = 0; i < l.getChildCount(); i++) {
            l.getChildAt(i).findViewById(R.id.iv_flashmode).setSelected(false);
            l.getChildAt(i).findViewById(R.id.tv_flashmode).setSelected(false);
        }
        v.findViewById(R.id.iv_flashmode).setSelected(true);
        v.findViewById(R.id.tv_flashmode).setSelected(true);
    }

    public TopMenuItemSwitcher getTopMenuItemPicFrame() {
        return mPicFrameItem;
    }

    public TopMenuItemMore getTopMenuItemStore() {
        return mCameraStoreItem;
    }

    public TopMenuItemTextSwitch getTopMenuItemTimer() {
        return mTimerItem;
    }

    public TopMenuItemSwitcher getTopMenuItemTouchShot() {
        return mTouchShotItem;
    }

    public TopMenuItemMore getTopMenuItemMyCenter() {
        return myCenterItem;
    }

    /**
     * With usePrefSquareValue true, it toggles the state, clears the effect frame and writes the
     * normal frame. For example, false becomes true, writing "None" to the effect key and "1x1" to
     * the normal key. With false, it writes the effect frame from frameString ("1x1" stays,
     * anything else including null becomes "None") and recomputes from both keys.
     */
    public void switchPicFrame(boolean usePrefSquareValue, String frameString) {
        if (usePrefSquareValue) {
            isCurrentFrameSquare = !isCurrentFrameSquare;
            String value = isCurrentFrameSquare ? FRAME_1X1_STRING : FRAME_NONE_STRING;
            PGCameraPreferences.get().putString("key_effect_preview_frame", FRAME_NONE_STRING);
            PGCameraPreferences.get().putString("key_preview_frame", value);

        } else {
            String value = isSquareFrame(frameString) ? FRAME_1X1_STRING : FRAME_NONE_STRING;
            PGCameraPreferences.get().putString("key_effect_preview_frame", value);
            // Recomputes from both keys rather than from frameString alone, so the result stays
            // square when the normal frame is still "1x1".
            isCurrentFrameSquare = isSquareFrameFromPref();
        }
        // The switch and the controller both receive the final state, whichever branch produced
        // it.
        mPicFrameItem.setChecked(isCurrentFrameSquare);
        if (mController != null) {
            mController.onPicFrameClick(isCurrentFrameSquare);
        }
    }


}
