/*
 * Top control bar of the video screen: it binds the cloud, camera-switch, flash, menu, store,
 * personal-center, timer and quality controls to itself as the one click handler, and passes each
 * choice to the AbsVideoView.VideoViewActionListener given to initTopViewListener. Flash and
 * quality values are read from and written to VideoPreferenceGroup preferences, while the timer
 * option lives in CameraBusinessSettingModel. onFinishInflate binds every child view, so the other
 * methods depend on it having run; update then refreshes flash, quality and timer state from the
 * stored settings. Showing either popup hides the other, so at most one is open after a show call.
 */
package com.renbenix.camera360.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.SimpleAdapter;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.view.CameraMenuBarListView;
import com.renbenix.camera360.camera.view.CameraMenuBarPopupView;
import com.renbenix.camera360.lib.camera.lib.parameters.IconListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.view.CameraTopMenuView;
import com.renbenix.camera360.lib.camera.view.TopMenuItemMore;
import com.renbenix.camera360.lib.camera.view.TopMenuItemTextSwitch;
import com.renbenix.camera360.lib.camera.view.TopMenuViewItem;
import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.camera360.video.settings.VideoPreferenceGroup;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mineRio.Android.Camera360.R;

public class VideoTopMenuView extends BaseView implements OnClickListener, OnItemClickListener {
    /**
     * Full alpha for a usable flash icon; DISABLED_ALPHA dims it when flash cannot be chosen.
     */
    private static final int ENABLED_ALPHA = 255;
    private static final int DISABLED_ALPHA = 102;
    private static final String TAG = VideoTopMenuView.class.getName();
    /**
     * Countdown limits indexed by timer option minus one, because option 0 is the off state and
     * has no limit.
     */
    private static final int[] COUNT_DOWN_TIME = Util.COUNT_DOWN_TIME;
    private TopMenuViewItem mCloudItem;
    private TopMenuViewItem mFlashItem;
    private TopMenuItemTextSwitch mVideoQualityItem;
    private TopMenuViewItem mOtherSettingItem;
    private TopMenuViewItem mSwitchCameraItem;

    private TopMenuItemMore mCameraStoreItem;
    private TopMenuItemMore mPersonalCenterItem;
    private TopMenuItemTextSwitch mTimerItem;

    private CameraMenuBarPopupView popFlashMode = null;
    private CameraMenuBarPopupView popOtherSetting = null;
    private CameraMenuBarListView mListFlashMode = null;
    /**
     * Receives the actions of this bar; while it is null, clicks still change the stored quality
     * and timer index but report nothing.
     */
    private AbsVideoView.VideoViewActionListener mTopViewListener;
    public static final int[] sOtherSettingSwitchImgRes = {R.drawable.camera_othersetting_off,
            R.drawable.camera_othersetting_on};
    /**
     * Labels of the timer options from the resource array; mTimeCurrentIndex points into it, and
     * index 0 is the off state, since the switch state is set to index != 0.
     */
    private String[] mTimerValues;
    private int mTimeCurrentIndex = 0;

    public VideoTopMenuView(Context context) {
        this(context, null, -1);
    }

    public VideoTopMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoTopMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Changes only clickability and alpha of the flash icon; its enabled flag and touch listener
     * are handled by initFlashMode.
     */
    private void enableFlashMode(boolean enable) {
        int alpha = enable ? ENABLED_ALPHA : DISABLED_ALPHA;
        mFlashItem.getRotateImageView().setClickable(enable);
        mFlashItem.getRotateImageView().setAlpha(alpha);
    }


    private void enableVideoQuality(boolean enable) {
        mVideoQualityItem.setClickable(enable);
        mVideoQualityItem.setEnabled(enable);
    }

    /**
     * When isDisable is true the icon stays dimmed and a touch listener consumes every touch
     * whenever an activity was passed, so no click reaches onClick. Otherwise that listener is
     * removed, the current flash icon is shown and the popup list is filled with one row per
     * preference entry.
     */
    private void initFlashMode(final Activity activity, boolean isDisable) {
        if (isDisable) {
            mFlashItem.getRotateImageView().setEnabled(true);
            enableFlashMode(false);
            mFlashItem.getRotateImageView().setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (activity != null) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            mFlashItem.getRotateImageView().setEnabled(true);
            mFlashItem.getRotateImageView().setOnTouchListener(null);

            final IconListPreference prefFlash = (IconListPreference) VideoPreferenceGroup.get().findPreference(
                    "pref_video_flashmode_key");
            // A missing flash preference or one without entries leaves the icon dimmed and the
            // list not rebuilt.
            if (prefFlash == null || prefFlash.getEntries().length <= 0) {
                enableFlashMode(false);
                return;

            } else {
                enableFlashMode(true);
            }
            updateFlashMode(prefFlash.findIndexOfValue(prefFlash.getValue()));
            Object[] names = prefFlash.getEntries();
            int[] ids = prefFlash.getIconIds();
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < names.length; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                String name = (String) names[i];
                // Entries may be string resource names; getIdentifier returns 0 when no string of
                // that name exists, and then the raw entry is shown as the row text.
                int resId = this.getResources().getIdentifier(name,
                        "string", this.getContext().getPackageName());
                if (resId != 0) {
                    name = this.getResources().getString(resId);
                }
                item.put("text", name);
                // Without icon ids each row carries only its text.
                if (ids != null) {
                    item.put("image", ids[i]);
                }
                items.add(item);
            }
            SimpleAdapter adapter = new SimpleAdapter(this.getContext(), items,
                    R.layout.camera_setting_flashmode_item, new String[]{"text", "image"},
                    new int[]{R.id.tv_flashmode, R.id.iv_flashmode}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // The highlighted row is worked out from the preference on every bind, so a
                    // recycled row view does not keep the highlight of the row it showed before.
                    if (position == prefFlash.findIndexOfValue(prefFlash.getValue())) {
                        view.findViewById(R.id.iv_flashmode).setSelected(true);
                        view.findViewById(R.id.tv_flashmode).setSelected(true);
                    } else {
                        view.findViewById(R.id.iv_flashmode).setSelected(false);
                        view.findViewById(R.id.tv_flashmode).setSelected(false);
                    }
                    return view;
                }
            };
            mListFlashMode.setAdapter(adapter);
            // Row positions equal entry indexes because rows were added in entry order;
            // onItemClick relies on this when it stores the tapped position.
            mListFlashMode.setOnItemClickListener(this);
        }
    }

    /**
     * Anchors both popups to their buttons: the arrow tip sits at the button's horizontal centre,
     * 5 pixels down, and the content edge at the button's right side, 20 pixels in for the
     * other-settings popup. A button with left 100 and measured width 60 gives a tip x of 130. It
     * reads laid-out positions, and onClick calls it before each popup toggle.
     */
    private void initPopupViews() {

        Point topC, bottomC;
        topC = new Point();
        bottomC = new Point();
        topC.set(mOtherSettingItem.getRotateImageView().getLeft()
                        + mOtherSettingItem.getRotateImageView().getMeasuredWidth() / 2,
                5);
        bottomC.set(mOtherSettingItem.getRotateImageView().getRight() - 20, 0);

        popOtherSetting.setAncorTopPoint(topC);
        popOtherSetting.setContentTopPoint(bottomC);

        Point ftopC, fbottomC;
        ftopC = new Point();
        fbottomC = new Point();

        ftopC.set(mFlashItem.getRotateImageView().getLeft()
                        + mFlashItem.getRotateImageView().getMeasuredWidth() / 2, 5
        );
        fbottomC.set(mFlashItem.getRotateImageView().getRight(), 0);

        popFlashMode.setAlign(true);
        popFlashMode.setAncorTopPoint(ftopC);
        popFlashMode.setContentTopPoint(fbottomC);
    }

    /**
     * Shows the icon of the given entry; an index of -1 or a preference without icons leaves the
     * icon unchanged. The flash preference is dereferenced without a null check.
     */
    private void updateFlashMode(int index) {
        IconListPreference preference = (IconListPreference) VideoPreferenceGroup.get().findPreference(
                "pref_video_flashmode_key");
        int[] icons = preference.getIconIds();
        if (icons != null && -1 != index) {
            RotateImageView im = mFlashItem.getRotateImageView();
            if (im.isPressed()) {
                im.setImageResource(icons[index]);
            } else {
                im.setImageResource(preference.getIconIds()[index]);
            }
        }
    }

    /**
     * Closes the flash popup and restores the normal icon by comparing the stored entry with the
     * full resource names (package:type/name) of the four known flash entries; an entry matching
     * none of them keeps the current icon.
     */
    public void hideFlashPopMenu() {
        popFlashMode.setVisibility(View.GONE);
        IconListPreference flashPreference = (IconListPreference) VideoPreferenceGroup.get().findPreference(
                "pref_video_flashmode_key");
        if (flashPreference != null) {
            String text = (String) flashPreference.getEntry();
            Resources res = getResources();
            if (text.equals(res
                    .getResourceName(R.string.pref_camera_flashmode_entry_auto))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_auto_normal);
            } else if (text.equals(res
                    .getResourceName(R.string.pref_camera_flashmode_entry_off))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_off_normal);
            } else if (text.equals(res
                    .getResourceName(R.string.pref_camera_flashmode_entry_on))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_on_normal);
            } else if (text.equals(res
                    .getResourceName(R.string.pref_camera_flashmode_entry_torch))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_torch_normal);
            }
        }
    }

    /**
     * Closes the other-settings popup and resets its button to the normal icon.
     */
    public void hideOtherSettingPopMenu() {
        popOtherSetting.setVisibility(View.GONE);
        mOtherSettingItem.getRotateImageView().setImageResource(R.drawable.ic_camera_menu_normal);
    }

    public void initTopViewListener(AbsVideoView.VideoViewActionListener topViewListener){
        this.mTopViewListener = topViewListener;
    }

    /**
     * True while either popup is showing.
     */
    public boolean isMenuBarActivated() {
        if (popFlashMode.getVisibility() != View.VISIBLE
                && popOtherSetting.getVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Every click reports ACTION_TOP_MENU_CLICK first, before the action of the button itself.
        if (mTopViewListener != null) {
            mTopViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_TOP_MENU_CLICK, null);
        }
        switch (vid) {
            case R.id.btn_cloud_home:
                if (mTopViewListener != null) {
                    mTopViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_CLOUD, null);
                }
                // Both popups are closed after the cloud and camera-switch actions.
                hideFlashPopMenu();
                hideOtherSettingPopMenu();
                break;
            case R.id.btn_switch_camera:
                if (mTopViewListener != null) {
                    mTopViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_SWITCH_CAMERA, null);
                }
                hideFlashPopMenu();
                hideOtherSettingPopMenu();
                break;
            case R.id.btn_flash_mode:
                // Popup anchors are recomputed before toggling, from the buttons' current layout.
                initPopupViews();
                if (popFlashMode.getVisibility() == View.VISIBLE) {
                    hideFlashPopMenu();
                } else {
                    showFlashPopMenu();
                }
                break;
            case R.id.btn_other_setting:
                initPopupViews();
                if (popOtherSetting.getVisibility() == View.VISIBLE) {
                    hideOtherSettingPopMenu();
                } else {
                    showOtherSettingPopMenu();
                }
                break;
            case R.id.video_goto_camera_store:
                if (mTopViewListener != null) {
                    mTopViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_CAMERA_STORE, null);
                }
                hideOtherSettingPopMenu();
                break;
            case R.id.video_goto_set_my_center:
                if (mTopViewListener != null) {
                    mTopViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_PERSONAL_CENTER, null);
                }
                hideOtherSettingPopMenu();
                break;
            case R.id.video_camera_timer:
                // Steps to the next timer option and wraps to 0 (off) after the last; with four
                // labels the index runs 0, 1, 2, 3, 0. The index and switch state are stored
                // before the listener check below.
                mTimeCurrentIndex++;
                mTimeCurrentIndex = mTimeCurrentIndex % mTimerValues.length;
                CameraBusinessSettingModel.instance().setTimerIndex(mTimeCurrentIndex);
                CameraBusinessSettingModel.instance().setTimerSwitchState(mTimeCurrentIndex != 0 ? true : false);
                // The label and countdown limit are updated only while a listener is set.
                if (mTopViewListener != null && mTimerValues != null) {
                    mTimerItem.setText(mTimerValues[mTimeCurrentIndex]);
                    // COUNT_DOWN_TIME has no slot for off, so option i uses COUNT_DOWN_TIME[i -
                    // 1]; option 2 reads the second limit.
                    if (mTimeCurrentIndex > 0) {
                        CameraBusinessSettingModel.instance().setTimerValueLimit(
                                COUNT_DOWN_TIME[mTimeCurrentIndex - 1]);
                    }

                    // The payload is a Boolean that is true when a countdown is active.
                    mTopViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_TIMER,
                                                mTimeCurrentIndex != 0);
                }
                break;
            case R.id.video_quality:
                ListPreference qualityPreference = VideoPreferenceGroup.get().findPreference(
                        "pref_video_quality_key");
                // Without quality entries the click is ignored.
                if (qualityPreference == null || qualityPreference.getEntries().length <= 0) {
                    return;
                }
                int index = qualityPreference.findIndexOfValue(qualityPreference.getValue());
                int length = qualityPreference.getEntries().length;
                // Cycles to the next quality; with three entries index 2 becomes 0, and an unknown
                // current value giving -1 becomes 0.
                index = (index + 1) % length;
                qualityPreference.setValueIndex(index);

                if (mTopViewListener != null) {
                    // The listener gets the newly stored value, not the display text.
                    mTopViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_VIDEO_QUALITY, qualityPreference.getValue());
                }

                // As with flash entries, a resource name is turned into its string when such a
                // string exists.
                String qualityText = qualityPreference.getEntry(getContext());
                int resId = getResources().getIdentifier(qualityText, "string", getContext().getPackageName());
                if (resId != 0) {
                    qualityText = getResources().getString(resId);
                }
                mVideoQualityItem.setText(qualityText);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Writes the static text colour slots of CameraTopMenuView, slot 0 holding the disabled
        // selector and slot 1 the normal one; every user of that array sees the change.
        CameraTopMenuView.mTextColorRes[0] = getResources().getColorStateList(R.color.popup_disabled_item_text_color_selector);
        CameraTopMenuView.mTextColorRes[1] = getResources().getColorStateList(R.color.popup_item_text_color_selector);
        // The four icon buttons are wrapped in TopMenuViewItem, while the text controls are cast
        // to their own menu item types.
        mCloudItem = new TopMenuViewItem((RotateImageView) findViewById(R.id.btn_cloud_home));
        mSwitchCameraItem = new TopMenuViewItem((RotateImageView) findViewById(R.id.btn_switch_camera));
        mFlashItem = new TopMenuViewItem((RotateImageView) findViewById(R.id.btn_flash_mode));
        mOtherSettingItem = new TopMenuViewItem((RotateImageView) findViewById(R.id.btn_other_setting));

        mCameraStoreItem = (TopMenuItemMore) findViewById(R.id.video_goto_camera_store);
        mPersonalCenterItem = (TopMenuItemMore) findViewById(R.id.video_goto_set_my_center);
        mTimerItem = (TopMenuItemTextSwitch) findViewById(R.id.video_camera_timer);

        mVideoQualityItem = (TopMenuItemTextSwitch) findViewById(R.id.video_quality);

        // This view handles clicks of every control; onClick tells them apart by view id.
        mCloudItem.setOnClickListener(this);
        mSwitchCameraItem.setOnClickListener(this);

        mFlashItem.setOnClickListener(this);
        mOtherSettingItem.setOnClickListener(this);

        mCameraStoreItem.setOnClickListener(this);
        mPersonalCenterItem.setOnClickListener(this);
        mTimerItem.setOnClickListener(this);
        mVideoQualityItem.setOnClickListener(this);

        popFlashMode = (CameraMenuBarPopupView) findViewById(R.id.pop_flash_mode);
        popOtherSetting = (CameraMenuBarPopupView) findViewById(R.id.pop_other_setting);
        mListFlashMode = (CameraMenuBarListView) findViewById(R.id.list_flash_mode);

        // Restores the timer option from the saved shot limit and keeps the timer switch state in
        // step with it.
        int countDown = CameraBusinessSettingModel.instance().getTimerShotLimit();
        mTimeCurrentIndex = CameraBusinessSettingModel.instance().getTimerIndex(countDown);

        CameraBusinessSettingModel.instance().setTimerSwitchState(mTimeCurrentIndex != 0 ? true : false);
        mTimerValues = getResources().getStringArray(R.array.options_settings_timer_values);
        if (mTimerValues != null) {
            mTimerItem.setText(mTimerValues[mTimeCurrentIndex]);
            if (mTimeCurrentIndex > 0) {
                CameraBusinessSettingModel.instance().setTimerValueLimit(
                        COUNT_DOWN_TIME[mTimeCurrentIndex - 1]);
            }
        } else {
            // Without the label array the timer shows the literal text off.
            mTimerItem.setText("off");
        }
    }

    /**
     * Saves the tapped flash entry, updates the icon, reports ACTION_FLASH and closes the popup,
     * then moves the highlight: every visible row is cleared and only the tapped row is selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListPreference flashPreference = VideoPreferenceGroup.get().findPreference(
                "pref_video_flashmode_key");
        flashPreference.setValueIndex(position);
        updateFlashMode(position);
        if (mTopViewListener != null) {
            mTopViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_FLASH, null);
        }
        hideFlashPopMenu();
        int pos = 0;
        while (pos < parent.getChildCount()) {
            View child = parent.getChildAt(pos);
            child.findViewById(R.id.iv_flashmode).setSelected(false);
            child.findViewById(R.id.tv_flashmode).setSelected(false);
            pos++;
        }
        view.findViewById(R.id.iv_flashmode).setSelected(true);
        view.findViewById(R.id.tv_flashmode).setSelected(true);
    }

    /**
     * 视图方向改变
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Only the four icon buttons are rotated here; the text controls keep their orientation.
        super.setOrientation(orientation, animation);
        mCloudItem.getRotateImageView().setOrientation(orientation, animation);
        mSwitchCameraItem.getRotateImageView().setOrientation(orientation, animation);
        mFlashItem.getRotateImageView().setOrientation(orientation, animation);
        mOtherSettingItem.getRotateImageView().setOrientation(orientation, animation);
    }

    /**
     * Opens the flash popup, closes the other one and shows the pressed variant of the current
     * flash icon, using the same entry comparison as hideFlashPopMenu.
     */
    public void showFlashPopMenu() {
        popFlashMode.setVisibility(View.VISIBLE);
        hideOtherSettingPopMenu();
        IconListPreference flashPreference = (IconListPreference) VideoPreferenceGroup.get().findPreference(
                "pref_video_flashmode_key");
        if (flashPreference != null) {
            String text = (String) flashPreference.getEntry();
            Resources res = getResources();
            if (text.equals(res.getResourceName(R.string.pref_camera_flashmode_entry_auto))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_auto_click);
            } else if (text.equals(res
                    .getResourceName(R.string.pref_camera_flashmode_entry_off))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_off_click);
            } else if (text.equals(res
                    .getResourceName(R.string.pref_camera_flashmode_entry_on))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_on_click);
            } else if (text.equals(res
                    .getResourceName(R.string.pref_camera_flashmode_entry_torch))) {
                mFlashItem.getRotateImageView().setImageResource(R.drawable.ic_camera_top_bar_flash_torch_click);
            }
        }
    }

    /**
     * Opens the other-settings popup, closes the flash one and shows the pressed menu icon.
     */
    public void showOtherSettingPopMenu() {
        popOtherSetting.setVisibility(View.VISIBLE);
        hideFlashPopMenu();
        mOtherSettingItem.getRotateImageView().setImageResource(R.drawable.ic_camera_menu_click);
    }


    /**
     * Refreshes the bar from stored settings; ignoreTouchEvent and ignoreGestureEvent are not read
     * here. switchCameraVisible only hides the switch button and does not show it again, and
     * flashLocked is passed to initFlashMode as its disable flag.
     */
    public void update(Activity activity, boolean ignoreTouchEvent, boolean ignoreGestureEvent, boolean switchCameraVisible, boolean flashLocked) {


        if (!switchCameraVisible) {
            mSwitchCameraItem.getRotateImageView().setVisibility(INVISIBLE);
        }

        initFlashMode(activity, flashLocked);

        ListPreference qualityPreference = VideoPreferenceGroup.get().findPreference(
                "pref_video_quality_key");
        if (qualityPreference == null || qualityPreference.getEntries().length <= 0) {
            // No quality entries: the control shows the auto label and is disabled.
            mVideoQualityItem.setText(getResources().getString(R.string.pref_camera_wb_auto));
            enableVideoQuality(false);
        } else {
            enableVideoQuality(true);
            // 设置分辩率的文字
            String qualityText = qualityPreference.getEntry(getContext());
            int resId = getResources().getIdentifier(qualityText, "string", getContext().getPackageName());
            if (resId != 0) {
                qualityText = getResources().getString(resId);
            }
            mVideoQualityItem.setText(qualityText);
        }

        // The timer option is derived again from the saved shot limit, as in onFinishInflate.
        CameraBusinessSettingModel instance = CameraBusinessSettingModel.instance();
        int countDown = instance.getTimerShotLimit();
        int currentIndex = instance.getTimerIndex(countDown);
        updateTimerCamera(currentIndex);
    }

    /**
     * Sets the timer option and its label; an index past the end of the labels keeps the old text,
     * and when the labels were never loaded they are loaded and the first one is shown.
     */
    public void updateTimerCamera(int value) {
        mTimeCurrentIndex = value;
        if (mTimerValues != null && mTimeCurrentIndex < mTimerValues.length) {
            mTimerItem.setText(mTimerValues[mTimeCurrentIndex]);
        } else if (mTimerValues == null) {
            mTimerValues = getResources().getStringArray(R.array.options_settings_timer_values);
            mTimerItem.setText(mTimerValues[0]);
        }
    }

}
