/*
 * Shows a camera settings screen with three options: front camera auto mirror, shutter sound and
 * the volume key action. onCreate only builds and wires the views. Each onResume rebuilds the
 * preference group, reads the current values in initData and pushes them into the widgets in
 * updateView, so initData must run before updateView. Tapping a row toggles its checkbox, the
 * checkbox listener writes the new value into the setting objects, and onPause commits all pending
 * changes through the settings model.
 */
package com.renbenix.camera360.camera.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessPreferenceGroup;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.SwitchPreference;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.ui.SettingItemMore;
import com.renbenix.camera360.ui.SettingItemSwitcher;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.umeng.analytics.MobclickAgent;

import mineRio.Android.Camera360.R;

/**
 * Acts as its own listener for title buttons, row clicks and checkbox changes, and tells the
 * sources apart by view id.
 */
public class OptionsCameras extends BaseActivity implements TitleView.OnTitleViewClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ListPreference mLpVolumeKeys = null;
    private TextView mTvVolumeKeySummary = null;
    private SwitchPreference mSpFrontMirror = null;
    private CheckBox mSwFrontCameraAutoMirror;
    private BSAlertDialog mAlertDialog = null;
    private BSAlertDialog mPromptAlertDialog = null;
    private CheckBox mSwSound;
    /**
     * Snapshot of the sound setting read in initData and used only by updateView; toggles write
     * straight to the model, not to this field.
     */
    private boolean mIsOpenSound = false;

    /**
     * 初始化相关数据
     */
    private void initData() {
        // These lookups rely on the preference group having been initialized, which onResume does
        // just before calling this method.
        mSpFrontMirror = (SwitchPreference) CameraBusinessPreferenceGroup.findCameraSettingPreference("pref_camera_frontmirror_key");
        mIsOpenSound = CameraBusinessSettingModel.instance().getSoundState();
        mLpVolumeKeys = CameraBusinessPreferenceGroup.findCameraSettingPreference("pref_camera_volumekeys_key");
    }

    private void initView() {

        TitleView titleView = (TitleView) findViewById(R.id.advanceTitle);
        SettingItemSwitcher settingItemSwitch = (SettingItemSwitcher) findViewById(R.id.option_item_camera_mirror);
        settingItemSwitch.getmIcon().setImageResource(R.drawable.icon_set_camera_camera);
        mSwFrontCameraAutoMirror = settingItemSwitch.getCheckBox();
        // Giving each checkbox its own id lets onCheckedChanged tell them apart, since both report
        // to the same listener.
        mSwFrontCameraAutoMirror.setId(R.id.id_option_item_camera_mirror_checkbox);

        SettingItemSwitcher soundItemSwitch = (SettingItemSwitcher) findViewById(R.id.option_item_camera_sound);
        mSwSound = soundItemSwitch.getCheckBox();
        mSwSound.setId(R.id.id_option_item_camera_sound_checkbox);
        soundItemSwitch.getmIcon().setImageResource(R.drawable.icon_set_camera_sound);

        SettingItemMore settingVolume = (SettingItemMore) findViewById(R.id.option_item_camera_volume_key);
        mTvVolumeKeySummary = settingVolume.getSummary();
        settingVolume.getIcon().setImageResource(R.drawable.icon_set_camera_volume);

        titleView.setTiTleText(R.string.options_camera_title);
        settingItemSwitch.getTitle().setText(R.string.options_front_camera_auto_mirror);
        soundItemSwitch.getTitle().setText(R.string.preference_settings_sound);
        settingVolume.getTitle().setText(R.string.options_volume_key);

        titleView.setOnTitleViewClickListener(this);
        titleView.setOnClickListener(this);
        settingItemSwitch.setOnClickListener(this);
        soundItemSwitch.setOnClickListener(this);
        soundItemSwitch.getCheckBox().setOnCheckedChangeListener(this);
        settingVolume.setOnClickListener(this);

        // Listeners are attached before any value is loaded, so the setChecked calls in updateView
        // also reach onCheckedChanged whenever they change a box's state.
        mSwFrontCameraAutoMirror.setOnCheckedChangeListener(this);
    }


    /**
     * 弹出蓝牙提醒对话框
     */
    private void showPromptDialog() {
        // Keeps a second prompt from stacking over one that is still visible.
        if (mPromptAlertDialog != null && mPromptAlertDialog.isShowing()) {
            return;
        }
        mPromptAlertDialog = BSDialogUtils.showDialogNoTitle(this, R.string.sound_key_blue_tooth_prompt,
                R.string.i_know,
                -999,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }, null);
        mPromptAlertDialog.setOrientation(0, false);
        mPromptAlertDialog.show();
    }

    private void updateView() {
        // Needs initData to have filled both preference fields first, or this throws a
        // NullPointerException. Any setChecked that changes state fires onCheckedChanged, which
        // writes the just-loaded value back unchanged.
        mSwFrontCameraAutoMirror.setChecked(mSpFrontMirror.isOn());
        mSwSound.setChecked(mIsOpenSound);
        mTvVolumeKeySummary.setText(mLpVolumeKeys.getEntry(this));

    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Every checkbox change ends here, whether it comes from a direct tap, a row click or
        // updateView. The mirror value is logged and stored in its preference, the sound value
        // goes to the settings model, and neither is committed until onPause.
        switch (buttonView.getId()) {
            case R.id.id_option_item_camera_mirror_checkbox:
                if (mSpFrontMirror != null) {
                    UmengStatistics.Setting.settingCameraSet(R.id.sw_options_front_camera_auto_mirror, isChecked);
                    mSpFrontMirror.setOn(isChecked);
                }
                break;
            case R.id.id_option_item_camera_sound_checkbox:
                CameraBusinessSettingModel.instance().setSoundState(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.option_item_camera_mirror:
                if (mSwFrontCameraAutoMirror != null) {
                    // Logs the value the box is about to take, which is the inverse of its current
                    // state; the setChecked below then triggers onCheckedChanged to store it.
                    UmengStatistics.Setting.settingCameraSet(R.id.lay_options_front_camera_auto_mirror,
                            !mSwFrontCameraAutoMirror.isChecked());
                    mSwFrontCameraAutoMirror.setChecked(!mSwFrontCameraAutoMirror.isChecked());
                }
                break;
            case R.id.option_item_camera_sound:
                if (mSwSound != null) {
                    mSwSound.setChecked(!mSwSound.isChecked());
                }
                break;
            case R.id.option_item_camera_volume_key:
                if (mLpVolumeKeys != null && mTvVolumeKeySummary != null) {
                    UmengStatistics.Setting.settingCameraSet(R.id.lay_options_volume_key, true);
                    // Captures the mode before the user picks, so the dialog callback can compare
                    // against it. Enum.valueOf throws IllegalArgumentException if the stored
                    // string matches no constant name.
                    final CameraBusinessSettingModel.SoundKeyMode preMode = Enum.valueOf(CameraBusinessSettingModel.SoundKeyMode.class, CameraBusinessSettingModel.instance().getSoundKeyMode());
                    mAlertDialog = BSDialogUtils.showOptionsItems(this, mLpVolumeKeys, mTvVolumeKeySummary, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final CameraBusinessSettingModel.SoundKeyMode mode = Enum.valueOf(CameraBusinessSettingModel.SoundKeyMode.class, CameraBusinessSettingModel.instance().getSoundKeyMode());
                            // Reads the stored mode again inside the callback. The prompt appears
                            // only when the new mode is not SHOT and differs from the earlier one:
                            // going from SHOT to another mode shows it, while switching back to
                            // SHOT or reselecting the same mode does not.
                            if (CameraBusinessSettingModel.SoundKeyMode.SHOT != mode && preMode != mode) {
                                showPromptDialog();
                            }
                        }
                    });
                    mAlertDialog.setOrientation(0, false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_option_camera);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Commits the changes made while this screen was visible, so leaving the screen persists
        // them.
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-initialized on every resume, before initData looks preferences up in the group.
        CameraBusinessPreferenceGroup.initCameraSettingPreference();
        MobclickAgent.onResume(this);
        initData();
        updateView();
    }

    @Override
    public void onRightBtnClick() {
        // The right title button closes the screen just like back does; the settings were already
        // applied by the listeners and are committed in onPause.
        finish();
    }

}
