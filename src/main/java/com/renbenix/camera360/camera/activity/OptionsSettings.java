/*
 * Builds and runs a settings screen whose switches and choice rows read and write camera and
 * picture preferences. The preferences come from CameraBusinessPreferenceGroup, and some values go
 * to the CameraBusinessSettingModel singleton. onCreate builds the views once. Each onResume
 * re-initializes the preference groups, looks the preferences up again in initData and pushes
 * their values into the widgets in updateView, so changes made on child screens show on return.
 * Row clicks go to onClick and embedded checkbox changes go to onCheckedChanged, which writes the
 * SwitchPreference; choice rows open dialogs kept in the shared mAlertDialog field. onPause
 * commits the model and may save a backup of the chosen picture size.
 */
package com.renbenix.camera360.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renbenix.camera360.ActivityDestroyReceiver;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.adjustOrientation.AdjustOrientationActivity;
import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessPreferenceGroup;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.cloud.settings.CloudSettingsForUploadSetting;
import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.camera.lib.parameters.SwitchPreference;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.ui.SettingItemMore;
import com.renbenix.camera360.ui.SettingItemSwitcher;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.DeviceInfo;
import com.renbenix.lib.util.Util;
import com.renbenix.share.bind.BindManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * 更多设置页面
 */
public class OptionsSettings extends BaseActivity implements TitleView.OnTitleViewClickListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * When onActivityResult gets this request code, it sets RESULT_OK and finishes this screen,
     * whatever result code the child returned.
     */
    public static final int REQUEST_CODE = 10;
    /**
     * Mode strings passed to AdjustOrientationActivity.startActivity: ADJUST_PREVIEW from the
     * preview-adjust rows and ADJUST_PICTURE from the picture-redress rows.
     */
    public static final String ADJUST_PREVIEW = "adjust_preview";
    public static final String ADJUST_PICTURE = "adjust_picture";
    private static final String TAG = OptionsSettings.class.getSimpleName();
    /**
     * A result with this request code sets mIsLogoutCometo, but only when its result code equals
     * PersonalCenterActivity.RESULT_CODE_FOR_USERINFO.
     */
    private static final int REQUEST_CODE_FOR_USERINFO = 1000;
    private boolean mIsLogoutCometo = false;
    /**
     * Holds the most recently opened dialog. The adjust and compatibility listeners call dismiss
     * on it, which works because it is assigned from the show call before any click can arrive;
     * each new dialog replaces it.
     */
    private BSAlertDialog mAlertDialog = null;
    private SwitchPreference mSpRender = null;
    private CheckBox mSwRender = null;
    private ListPreference mLpAutoSaveMode = null;
    private ListPreference mLpSelfieSaveMode = null;
    private TextView mTvAutoSaveSummary = null;
    private TextView mTvSelfieSaveSummary = null;
    private SwitchPreference mSpCompositionLine = null;
    /**
     * Snapshot of the composition-line switch taken in initData and applied to the compose
     * checkbox in updateView.
     */
    private boolean mIsOpenCompositionLine;
    private ListPreference mLpPictureSize = null;
    /**
     * Picture-size limit in the same units as caculateSize: tens of thousands of pixels in the
     * Chinese locale, millions otherwise. It is 0 when no stored texture size above 1000 exists,
     * and then any parsable size counts as too large.
     */
    private int mMaxSize;
    private TextView mTvOptionsPictureSizeSummary;
    /**
     * Last compatibility mode read by updateCompatibilityModeText; showCompatibilityModeDialog
     * uses it to preselect a row.
     */
    private int mCompatibilityModeType = 0;
    private TextView mTvPicEditCompatibility = null;
    private TextView mOptionHomeLaySummary = null;
    private TextView mOptionHomeBtnModeSummary = null;
    private ListPreference mLpHomeKeys = null;
    private ListPreference mLpHomeBtnModes;
    private SwitchPreference mSpTimeWatermark = null;
    private CheckBox mSwOptionsWaterMake = null;
    /**
     * Backup store for the picture-size preference, opened per camera id. It is assigned only on
     * initData's fallback path and never reset to null, and onPause writes to it only while it is
     * non-null.
     */
    private SharedPreferences sharedPreferences = null;
    private SettingItemSwitcher mOptionCameraRender;
    private SettingItemMore mOptionCameraSaveMethod;
    private SettingItemMore mOptionSelfieSaveMethod;
    private SettingItemMore mOptionPictureCloudSet;

    /**
     * Receiver whose callback finishes this activity; registered in onCreate and released in
     * onDestroy.
     */
    private ActivityDestroyReceiver mActivityDestroyReceiver;
    private CheckBox mSwCompose = null;
    private SettingItemMore mOptionPictureSize;
    private SettingItemMore mOptionOtherAdjustPicture;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GLogger.i(TAG, "onActivityResult arg0 =" + requestCode + " arg1: " + resultCode);
        if (requestCode == REQUEST_CODE_FOR_USERINFO) {
            if (resultCode == PersonalCenterActivity.RESULT_CODE_FOR_USERINFO) {
                mIsLogoutCometo = true;
            }
        }

        // A result for REQUEST_CODE closes this screen as well, passing RESULT_OK up to the
        // activity that started it.
        if (requestCode == REQUEST_CODE) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
        finish();
    }

    /**
     * Handles the three checkboxes whose ids initView replaced. It runs whether the box was
     * tapped, flipped by a row click in onClick or changed by setChecked in updateView. Each case
     * writes the new state into its SwitchPreference and records statistics, and skips everything
     * when initData's lookup left that preference null.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        GLogger.v(TAG, "---------------->view id"
                + buttonView.getId());
        switch (buttonView.getId()) {
            case R.id.id_option_item_camera_render_checkbox:
                if (mSpRender == null) {
                    break;
                }
                UmengStatistics.Setting.settingCameraSet(R.id.sw_render, isChecked);
                mSpRender.setOn(isChecked);

                // 开启特效时，显示卡顿提示
                if (isChecked) {
                    // Once either lag message is shown the model flag is cleared, so no tip
                    // appears again while that flag stays false. GPU levels other than middle and
                    // low never show a tip.
                    CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
                    int gpuLevel = model.getGPUlevel();
                    if (gpuLevel == CameraBusinessSettingModel.MIDDLE_LEVEL_GPU && model.getOptionCameraShowRenderTips()) {
                        new RotateTextToast(this, R.string.camera_render_tip_render_lag, mOrientationCompensation).show();
                        model.setOptionCameraShowRenderTips(false);
                    } else if (gpuLevel == CameraBusinessSettingModel.LOW_LEVEL_GPU && model.getOptionCameraShowRenderTips()) {
                        new RotateTextToast(this, R.string.camera_render_tip_render_middle_lag, mOrientationCompensation).show();
                        model.setOptionCameraShowRenderTips(false);
                    }

                    // Turning rendering on shows and enables both save-method rows. Turning it off
                    // hides them here and also disables them through changeAutoSaveEnable, which
                    // does not hide rows on its own.
                    mOptionCameraSaveMethod.setVisibility(View.VISIBLE);
                    mOptionSelfieSaveMethod.setVisibility(View.VISIBLE);
                    changeAutoSaveEnable(true);
                } else {
                    mOptionCameraSaveMethod.setVisibility(View.GONE);
                    mOptionSelfieSaveMethod.setVisibility(View.GONE);
                    changeAutoSaveEnable(false);
                }
                break;

            // Also reached from the watermark row click in onClick, which sets the preference and
            // then flips this checkbox. This case then sets the preference again to the checkbox's
            // new state and records the watermark statistics.
            case R.id.id_option_item_picture_time_checkbox:
                if (mSpTimeWatermark == null) {
                    break;
                }
                UmengStatistics.Setting.settingPictureSet(R.id.sw_options_watermake, isChecked);
                UmengStatistics.Setting.settingTimeWater(isChecked);
                mSpTimeWatermark.setOn(isChecked);
                break;
            // The compose row click only flips this checkbox, so this case is where the
            // composition-line value is actually stored.
            case R.id.id_option_item_camera_compose_checkbox:
                if (mSpCompositionLine == null) {
                    break;
                }
                UmengStatistics.Setting.settingCameraSet(R.id.sw_compose, isChecked);
                UmengStatistics.Setting.settingLine(isChecked);
                mSpCompositionLine.setOn(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Single click handler for the title's right button and every settings row. Rows that open a
     * choice dialog first check that the preference and summary view they need are non-null, and
     * do nothing if initData or initView left either one null.
     */
    @Override
    public void onClick(View v) {
        GLogger.d(TAG, "---------->" + "v");
        switch (v.getId()) {
            case R.id.title_right_img_btn:
                // Pending model changes are committed before the camera starts, so it opens with
                // the values chosen on this screen.
                CameraBusinessSettingModel.instance().commitAllChange();
                PgCameraApplication.startCameraActivity(this);
                break;
            case R.id.option_item_home_lay:
                if (mLpHomeKeys == null || mOptionHomeLaySummary == null) {
                    break;
                }
                UmengStatistics.Setting.settingClickHomeTheme();
                // The shared helper receives the preference and the summary view to update; this
                // listener only records the chosen index for statistics.
                mAlertDialog = BSDialogUtils.showOptionsItems(this, mLpHomeKeys, mOptionHomeLaySummary, new BSDialogUtils.DialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        GLogger.d(TAG, "------------------------------>index: " + index);
                        UmengStatistics.Setting.settingSelectHomeItem(index);
                    }
                });
                mAlertDialog.setOrientation(0, false);
                break;
            case R.id.option_item_home_btn_mode:
                if (mLpHomeBtnModes == null || mOptionHomeBtnModeSummary == null) {
                    break;
                }
                mAlertDialog = BSDialogUtils.showOptionsItems(this, mLpHomeBtnModes, mOptionHomeBtnModeSummary, new BSDialogUtils.DialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        UmengStatistics.Setting.settingHomeMode(index);
                    }
                });
                mAlertDialog.setOrientation(0, false);
                break;
            case R.id.option_item_camera_compose:
                if (mSwCompose == null) {
                    break;
                }
                UmengStatistics.Setting.settingCameraSet(R.id.lay_options_compose, !mSwCompose.isChecked());
                mSwCompose.setChecked(!mSwCompose.isChecked());
                break;
            // Flipping the checkbox fires onCheckedChanged, which writes the render preference,
            // may show a GPU tip and enables or disables the save rows. The visibility lines below
            // then apply the same shown or hidden state again.
            case R.id.option_item_camera_render:
                if (mSwRender == null || mOptionCameraSaveMethod == null) {
                    break;
                }
                boolean checked = !mSwRender.isChecked();
                UmengStatistics.Setting.settingCameraSet(R.id.lay_options_render, checked);
                mSwRender.setChecked(checked);
                if (!checked) {
                    mOptionCameraSaveMethod.setVisibility(View.GONE);
                    mOptionSelfieSaveMethod.setVisibility(View.GONE);
                } else {
                    mOptionCameraSaveMethod.setVisibility(View.VISIBLE);
                    mOptionSelfieSaveMethod.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.option_item_selfie_save_method:
                if (mLpSelfieSaveMode == null || mTvSelfieSaveSummary == null) {
                    break;
                }
                // Both the confirm-save and auto-save labels go to filterUnsupported before the
                // dialog opens. The selfie case and the camera case below differ only in
                // preference, summary view and statistics call.
                List smValues = new ArrayList();
                smValues.add(getString(R.string.pref_picture_autosavemode_confirmsave));
                smValues.add(getString(R.string.pref_picture_autosavemode_auto));
                mLpSelfieSaveMode.filterUnsupported(smValues);
                mAlertDialog = BSDialogUtils.showOptionsItems(this, mLpSelfieSaveMode, mTvSelfieSaveSummary, new BSDialogUtils.DialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        UmengStatistics.Setting.settingSelfSave(index);
                    }
                });
                mAlertDialog.setOrientation(0, false);
                break;
            case R.id.option_item_camera_save_method:
                if (mLpAutoSaveMode == null || mTvAutoSaveSummary == null) {
                    break;
                }
                UmengStatistics.Setting.settingCameraSet(R.id.lay_options_autosave, true);
                List values = new ArrayList<String>();
                values.add(getString(R.string.pref_picture_autosavemode_confirmsave));
                values.add(getString(R.string.pref_picture_autosavemode_auto));

                mLpAutoSaveMode.filterUnsupported(values);
                mAlertDialog = BSDialogUtils.showOptionsItems(this, mLpAutoSaveMode, mTvAutoSaveSummary, new BSDialogUtils.DialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        UmengStatistics.Setting.settingOtherSave(index);
                    }
                });
                mAlertDialog.setOrientation(0, false);
                break;
            case R.id.option_item_camera_more:
                GLogger.d(TAG, "---------->" + "option_item_camera_more");
                Intent intent = new Intent(this, OptionsCameras.class);
                startActivity(intent);
                break;
            case R.id.option_item_picture_cloud_set:
                startActivity(new Intent(this, CloudSettingsForUploadSetting.class));
                break;
            case R.id.option_item_picture_size:
                if (mLpPictureSize == null || mTvOptionsPictureSizeSummary == null) {
                    break;
                }
                UmengStatistics.Setting.settingPictureSet(R.id.lay_options_picture_size, true);
                // Example: a first entry value of 4000x3000 gives 1200 in the Chinese locale. If
                // that exceeds mMaxSize while the model still reports a first show, the first-show
                // flag is cleared. Both branches open the same dialog, and its click listener
                // checks the chosen size in buildPictureSizeSummary.
                boolean show = CameraBusinessSettingModel.instance().isFirstShowPictureSize();
                String value = String.valueOf(mLpPictureSize.getEntryValues()[0]);
                int size = caculateSize(value);

                if (show && size > mMaxSize) {
                    mAlertDialog = BSDialogUtils.showOptionsItems(this, mLpPictureSize, mTvOptionsPictureSizeSummary, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            buildPictureSizeSummary();
                        }
                    });
                    CameraBusinessSettingModel.instance().setFirstShowPictureSize(false);
                } else {
                    mAlertDialog = BSDialogUtils.showOptionsItems(this, mLpPictureSize, mTvOptionsPictureSizeSummary, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            buildPictureSizeSummary();
                        }
                    });
                }

                mAlertDialog.setOrientation(0, false);
                break;
            case R.id.option_item_picture_time:
                if (mSpTimeWatermark == null || mSwOptionsWaterMake == null) {
                    break;
                }
                // Flips the stored preference directly and then flips the checkbox. The checkbox's
                // listener writes the preference once more with the checkbox's new value.
                UmengStatistics.Setting.settingPictureSet(R.id.lay_options_watermake, !mSpTimeWatermark.isOn());
                mSpTimeWatermark.setOn(!mSpTimeWatermark.isOn());
                mSwOptionsWaterMake.setChecked(!mSwOptionsWaterMake.isChecked());
                break;
            case R.id.option_item_picture_more:
                startActivity(new Intent(this, OptionsPictures.class));
                break;
            case R.id.option_item_other_site:
                BindManager.startBind(this, false);
                break;
            case R.id.option_item_other_adjust_preview:
                UmengStatistics.Setting.settingCameraSet(R.id.lay_options_adjust_preview, true);
                // The rows depend on the front camera. With one, the items are 0 front, 1 back, 2
                // reset; without one, 0 back, 1 reset. adjustPreview decodes the index using this
                // same final flag.
                final boolean adjustHaveFront = DeviceInfo.isFrontCameraSupported();
                String[] adjItems;
                if (adjustHaveFront) {
                    adjItems = getResources().getStringArray(R.array.pref_adjust_preview_entries);
                } else {
                    adjItems = getResources().getStringArray(R.array.pref_adjust_preview_not_front_entries);
                }
                mAlertDialog = BSDialogUtils.showDialogItems(this, R.string.options_adjust_preview, adjItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraBusinessSettingModel.instance().setClickPreviewAdjustIcon(true);
                        adjustPreview(which, adjustHaveFront);
                        // mAlertDialog still points to this list here, because showDialogItems
                        // returned it before any click was possible.
                        mAlertDialog.dismiss();
                    }
                });
                mAlertDialog.setCanceledOnTouchOutside(true);
                mAlertDialog.setOrientation(0, false);
                break;
            case R.id.option_item_other_adjust_picture:
                UmengStatistics.Setting.settingPictureSet(R.id.lay_options_pic_redress, true);
                // The flag is set and committed before the dialog opens, so it is stored even if
                // the user dismisses the list without choosing.
                CameraBusinessSettingModel.instance().setClickPictureAdjustIcon(true);
                CameraBusinessSettingModel.instance().commitAllChange();
                final boolean haveFront = DeviceInfo.isFrontCameraSupported();
                String[] sItems;
                if (haveFront) {
                    sItems = getResources().getStringArray(R.array.pref_pic_redress_entries);
                } else {
                    sItems = getResources().getStringArray(R.array.pref_pic_redress_not_front_entries);
                }
                mAlertDialog = BSDialogUtils.showDialogItems(this, R.string.options_pic_redress, sItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectPicRedress(which, haveFront);
                        mAlertDialog.dismiss();
                    }
                });
                mAlertDialog.setCanceledOnTouchOutside(true);
                mAlertDialog.setOrientation(0, false);
                break;
            case R.id.option_item_other_compatibility_mode:
                showCompatibilityModeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Parses a WIDTHxHEIGHT value and returns width times height divided by 10,000, then divided
     * by 100 again outside the Chinese locale. Example: 4000x3000 gives 1200, or 12 otherwise. A
     * null value or one without an x gives 0. A non-numeric part makes Integer.valueOf throw
     * NumberFormatException. Integer division drops remainders at each step.
     */
    private int caculateSize(String entryValue) {
        int size = 0;
        if (entryValue != null) {
            String[] split = entryValue.split("x");
            if (split.length >= 2) {
                size = Integer.valueOf(split[0]) * Integer.valueOf(split[1]) / 10000;
                if (!Util.isZhForNow()) {
                    return size / 100;
                }
            }
        }

        return size;
    }

    /**
     * Runs after a picture-size choice. It reads the stored value and, if its size exceeds
     * mMaxSize, shows a dialog with the limit filled into the message; the choice itself is left
     * as it is. A null or disabled preference skips the check.
     */
    private void buildPictureSizeSummary() {
        if (mLpPictureSize == null || !mLpPictureSize.isEnabled()) {
            return;
        }
        String index = mLpPictureSize.getValue();
        int pixels = caculateSize(index);

        if (pixels > mMaxSize) {
            BSAlertDialog.Builder builder = new BSAlertDialog.Builder(this);
            builder.setTitle(R.string.cs_tips);
            builder.setMessage(getResources().getString(R.string.set_picture_size_dialog_content, mMaxSize), 3);
            builder.setPositiveButton(R.string.set_pticture_size_dialog_btn, null);
            builder.create().show();
        }
    }

    /*
     * 调整预览
     */
    private void adjustPreview(int selection, boolean adjustHaveFront) {
        if (adjustHaveFront) {
            switch (selection) {
                case 0:
                    adjustFront();
                    break;
                case 1:
                    adjustBack();
                    break;
                case 2:
                    setPreviewDefault();
                    break;
            }
        } else {
            switch (selection) {
                case 0:
                    adjustBack();
                    break;
                case 1:
                    setPreviewDefault();
                    break;
            }
        }
    }

    /**
     * Opens the preview-adjust screen for the back camera id; when the manager returns -1, nothing
     * is opened.
     */
    private void adjustBack() {
        int cameraId = CameraManager.instance().getBackCameraId();
        if (cameraId != -1) {
            CameraBusinessSettingModel.instance().setClickPreviewAdjustIcon(true);
            AdjustOrientationActivity.startActivity(this, ADJUST_PREVIEW, cameraId);
        }
    }

    /**
     * Same as adjustBack, but for the front camera id; a -1 id opens nothing.
     */
    private void adjustFront() {
        int cameraId = CameraManager.instance().getFrontCameraId();
        if (cameraId != -1) {
            CameraBusinessSettingModel.instance().setClickPreviewAdjustIcon(true);
            AdjustOrientationActivity.startActivity(this, ADJUST_PREVIEW, cameraId);
        }
    }

    /**
     * Same index mapping as adjustPreview, applied to the picture-redress rows: with a front
     * camera 0 front, 1 back, 2 reset; without one, 0 back, 1 reset.
     */
    private void selectPicRedress(int selection, boolean adjustHaveFront) {
        if (adjustHaveFront) {
            switch (selection) {
                case 0:
                    redressFront();
                    break;
                case 1:
                    redressBack();
                    break;
                case 2:
                    setDefault();
                    break;
            }
        } else {
            switch (selection) {
                case 0:
                    redressBack();
                    break;
                case 1:
                    setDefault();
                    break;
            }
        }
    }

    /**
     * Starts AdjustOrientationActivity in ADJUST_PICTURE mode for the front camera, and does so
     * only when its id is not -1.
     */
    private void redressFront() {
        int cameraId = CameraManager.instance().getFrontCameraId();
        if (cameraId != -1) {
            CameraBusinessSettingModel.instance().setClickPictureAdjustIcon(true);
            AdjustOrientationActivity.startActivity(this, ADJUST_PICTURE, cameraId);
        }
    }

    /**
     * Back-camera counterpart of redressFront, with the same -1 guard.
     */
    private void redressBack() {
        int cameraId = CameraManager.instance().getBackCameraId();
        if (cameraId != -1) {
            CameraBusinessSettingModel.instance().setClickPictureAdjustIcon(true);
            AdjustOrientationActivity.startActivity(this, ADJUST_PICTURE, cameraId);
        }
    }

    /**
     * Turns redress off for both cameras, with degree 0 and no front mirroring. It commits at once
     * because selectPicRedress does not commit afterwards.
     */
    private void setDefault() {
        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        model.setFrontRedress(false);
        model.setFrontRedressDegree(0);
        model.setFrontRedressMirror(false);
        model.setBackRedress(false);
        model.setBackRedressDegree(0);
        model.commitAllChange();
    }

    /**
     * Turns preview adjustment off for both cameras, writes the fixed degree values below and
     * commits right away.
     */
    private void setPreviewDefault() {
        CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        model.setFrontPreviewAdjust(false);
        model.setFrontPreviewAdjustDegree(90);
        model.setRenderFrontPreviewAdjustDegree(6);
        model.setBackPreviewAdjust(false);
        model.setBackPreviewAdjustDegree(90);
        model.setRenderBackPreviewAdjustDegree(7);
        model.commitAllChange();
    }

    /**
     * Enabling also makes both save rows visible. Disabling only clears enabled and clickable and
     * leaves visibility to the caller; each caller that passes false hides the rows itself.
     */
    private void changeAutoSaveEnable(boolean enable) {
        if (enable) {
            mOptionCameraSaveMethod.setVisibility(View.VISIBLE);
            mOptionCameraSaveMethod.setEnabled(true);
            mOptionCameraSaveMethod.setClickable(true);
            mOptionSelfieSaveMethod.setVisibility(View.VISIBLE);
            mOptionSelfieSaveMethod.setEnabled(true);
            mOptionSelfieSaveMethod.setClickable(true);
        } else {
            mOptionCameraSaveMethod.setEnabled(false);
            mOptionCameraSaveMethod.setClickable(false);
            mOptionSelfieSaveMethod.setEnabled(false);
            mOptionSelfieSaveMethod.setClickable(false);
        }
    }

    /**
     * 兼容模式提示框
     */
    private void showCompatibilityModeDialog() {
        final String[] compatibilityItems = getResources().getStringArray(R.array.compatibility_mode_string_array);
        BSAlertDialog.Builder builder = new BSAlertDialog.Builder(OptionsSettings.this);
        builder.setTitle(R.string.compatibility_mode);
        int tmp = 2;
        if (mCompatibilityModeType == PictureInfo.COMP_MODE_CPU
                || mCompatibilityModeType == PictureInfo.COMP_MODE_GPU_SCALE) {
            tmp = mCompatibilityModeType - 1;
        }
        builder.setSingleChoiceItems(compatibilityItems, tmp,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mAlertDialog is this list here, because it was assigned from
                        // builder.show before the list could be clicked. A follow-up message
                        // dialog then replaces it.
                        mAlertDialog.dismiss();
                        switch (which) {
                        case 0:
                            showCompatibilityModeMsgDialog(compatibilityItems[which], R.string.compatibility_mode_gpu_scale_msg, PictureInfo.COMP_MODE_GPU_SCALE);
                            break;
                        case 1:
                            showCompatibilityModeMsgDialog(compatibilityItems[which], R.string.compatibility_mode_cpu_msg, PictureInfo.COMP_MODE_CPU);
                            break;
                        case 2:
                            UmengStatistics.Setting.settingCompatibilityMode(PictureInfo.COMP_MODE_NONE);
                            CameraBusinessSettingModel.instance().setPicEditCompatibilityMode(
                                    PictureInfo.COMP_MODE_NONE);
                            updateCompatibilityModeText();
                            break;
                        }
                    }
                });
        mAlertDialog = builder.show();
        mAlertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 兼容模式内容提示框
     *
     * @param title             提示框标题
     * @param textStringId      提示文本
     * @param compatibilityMode 兼容模式类型
     */
    private void showCompatibilityModeMsgDialog(String title, int textStringId, final int compatibilityMode) {
        BSAlertDialog.Builder builder = new BSAlertDialog.Builder(OptionsSettings.this);
        builder.setTitle(title);
        builder.setMessage(getResources().getString(textStringId), 3);
        builder.setPositiveButton(R.string.pic_save_path_custom_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (compatibilityMode == PictureInfo.COMP_MODE_CPU
                        || compatibilityMode == PictureInfo.COMP_MODE_GPU_SCALE) {
                    UmengStatistics.Setting.settingCompatibilityMode(compatibilityMode);
                    CameraBusinessSettingModel.instance().
                            setPicEditCompatibilityMode(compatibilityMode);
                    updateCompatibilityModeText();
                }
                mAlertDialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.pic_save_path_custom_cancle, null);
        mAlertDialog = builder.show();
        mAlertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Reads the stored mode back into mCompatibilityModeType, so the next list preselects it. It
     * shows on for CPU or GPU-scale and off for any other value. It needs mTvPicEditCompatibility
     * from initView.
     */
    private void updateCompatibilityModeText() {
        // 更新兼容模式视图层显示
        mCompatibilityModeType = CameraBusinessSettingModel.instance().
                getPicEditCompatibilityMode();
        if (mCompatibilityModeType == PictureInfo.COMP_MODE_CPU
                || mCompatibilityModeType == PictureInfo.COMP_MODE_GPU_SCALE) {
            mTvPicEditCompatibility.setText(R.string.compatibility_mode_on);
        } else {
            mTvPicEditCompatibility.setText(R.string.compatibility_mode_off);
        }
    }

    /*
     * 初始化设置数据
     */
    private void initData() {
        // 首页显示子项目初始化
        mLpHomeKeys = CameraBusinessPreferenceGroup
                .findCameraSettingPreference("key_should_show_home");

        //Camera & selfie 按钮模式
        mLpHomeBtnModes = CameraBusinessPreferenceGroup.findCameraSettingPreference("key_home_btn_mode");

        // 是否开启构图初始化
        mSpCompositionLine = (SwitchPreference) CameraBusinessPreferenceGroup
                .findCameraSettingPreference("pref_camera_compositionline_key");
        // initData runs on every onResume after the groups are re-initialized, so these lookups
        // return the current preferences. isOn is called here without a null check, so the
        // composition-line lookup must succeed.
        mIsOpenCompositionLine = mSpCompositionLine.isOn();
        // 是否开启render
        mSpRender = (SwitchPreference) CameraBusinessPreferenceGroup
                .findCameraSettingPreference("pref_is_enable_render_key");

        //autosavemode
        mLpAutoSaveMode = CameraBusinessPreferenceGroup
                .findCameraSettingPreference("pref_camera_pictureautosavemode_key");

        //Selfie autosavemode
        mLpSelfieSaveMode = CameraBusinessPreferenceGroup
                .findCameraSettingPreference("pref_selfie_pictureautosavemode_key");

        // The cloud upload row is shown only for a logged-in user. It is checked on each resume,
        // so a login made on another screen shows on return. The row must already exist from
        // initView.
        User user = User.create(this);
        boolean hasLogin = user.isLogin();

        if (hasLogin) {
            mOptionPictureCloudSet.setVisibility(View.VISIBLE);
        } else {
            mOptionPictureCloudSet.setVisibility(View.GONE);
        }

        // Turns the stored maximum texture edge into a size limit in caculateSize units. The limit
        // is three quarters of the edge squared, divided by 10,000 and rounded down to a multiple
        // of 100. Example: 4096 gives 16777216, then 12582912, then 1258, then 1200. A missing
        // value (-1) or an edge of 1000 or less leaves 0.
        int maxSize = PGCameraPreferences.get().getInt("key_max_texture_size", -1);
        mMaxSize = 0;
        if (maxSize > 1000) {
            mMaxSize = maxSize * maxSize;
            mMaxSize = 3 * mMaxSize / 4;
            mMaxSize = mMaxSize / 10000;
            mMaxSize = (mMaxSize / 100);
            mMaxSize = mMaxSize * 100;
        }

        // When GAdapter.IS_LT26I is set, the limit is fixed at 1000 whatever the stored texture
        // size.
        if (GAdapter.IS_LT26I) {
            mMaxSize = 1000;
        }

        // Outside the Chinese locale the limit is divided by 100 to match caculateSize, so 1200
        // becomes 12.
        if (!Util.isZhForNow()) {
            mMaxSize = mMaxSize / 100;
        }

        // When the picture group has no size preference, a copy saved per camera id in private
        // SharedPreferences is used instead. It is built only if BACK_UP_PICTURE_SIZE_ENABLE is
        // true. Otherwise mLpPictureSize stays null, and updateView disables the size and redress
        // rows.
        mLpPictureSize = CameraBusinessPreferenceGroup.findPictureSettingPreference("key_camera_picture_size");
        if (mLpPictureSize == null) {
            int cameraId = CameraSettingModel.instance().getCameraId();
            CameraSettingModel.instance().setCameraId(cameraId, PgCameraApplication.getAppContext());

            sharedPreferences = getSharedPreferences("camera_pref_backup_" + cameraId, MODE_PRIVATE);
            if (sharedPreferences.getBoolean("BACK_UP_PICTURE_SIZE_ENABLE", false)) {
                mLpPictureSize = new ListPreference(
                        "key_camera_picture_size",
                        sharedPreferences.getString("BACK_UP_PICTURE_SIZE_TITLE", ""));

                // Entries and entry values are stored as semicolon-joined strings. An empty stored
                // string still splits into one empty element, so the length checks pass and a
                // one-item list is set.
                String entries = sharedPreferences.getString("BACK_UP_PICTURE_SIZE_ENTRY", "");
                String[] split = entries.split(";");
                if (split.length != 0) {
                    mLpPictureSize.setEntries(split);
                }

                String entryValues = sharedPreferences.getString("BACK_UP_PICTURE_SIZE_ENTRY_VALUE", "");
                String[] split1 = entryValues.split(";");
                if (split1.length != 0) {
                    mLpPictureSize.setEntryValues(split1);
                }

                // An empty stored value, or one that makes setValue throw, leaves the preference
                // disabled. buildPictureSizeSummary and the onPause backup then skip it.
                final String value = sharedPreferences.getString("BACK_UP_PICTURE_SIZE_VALUE", "");
                if (value.isEmpty()) {
                    mLpPictureSize.setEnable(false);
                } else {
                    try {
                        mLpPictureSize.setValue(value);
                    } catch (Exception e) {
                        mLpPictureSize.setEnable(false);
                    }
                }

            }
        }
        // updateView calls isOn on this result without a null check.
        mSpTimeWatermark = (SwitchPreference) CameraBusinessPreferenceGroup
                .findPictureSettingPreference("pref_camera_timewatermake_key");
    }

    /*
     * 初始化视图
     */
    private void initView() {
        // Runs once from onCreate. The rows keep their layout ids for onClick, while the three
        // embedded checkboxes get new ids so onCheckedChanged can tell them apart.
        TitleView titleView = (TitleView) findViewById(R.id.advanceTitle);
        titleView.setRightImageBtnRes(R.drawable.btn_back_to_camera_selector);
        titleView.showRightImageBtn();
        // Routes the right button to onClick, where its id selects the commit-and-open-camera
        // case.
        titleView.mTitleRightImageBtn.setOnClickListener(this);

        SettingItemMore homeLayout = (SettingItemMore) findViewById(R.id.option_item_home_lay);
        homeLayout.getIcon().setImageResource(R.drawable.icon_set_home_lay);
        mOptionHomeLaySummary = homeLayout.getSummary();

        SettingItemMore homeBtnMode = (SettingItemMore) findViewById(R.id.option_item_home_btn_mode);
        homeBtnMode.getIcon().setImageResource(R.drawable.icon_set_home_btn_mode);
        mOptionHomeBtnModeSummary = homeBtnMode.getSummary();

        SettingItemSwitcher camerasCompose = (SettingItemSwitcher) findViewById(R.id.option_item_camera_compose);
        camerasCompose.getmIcon().setImageResource(R.drawable.icon_set_camera_compose);
        mSwCompose = camerasCompose.getCheckBox();
        // This id must match a case in onCheckedChanged; otherwise toggling the box would store
        // nothing.
        mSwCompose.setId(R.id.id_option_item_camera_compose_checkbox);

        mOptionCameraRender = (SettingItemSwitcher) findViewById(R.id.option_item_camera_render);
        mOptionCameraRender.getmIcon().setImageResource(R.drawable.icon_set_camera_render);
        mSwRender = mOptionCameraRender.getCheckBox();
        mSwRender.setId(R.id.id_option_item_camera_render_checkbox);

        mOptionCameraSaveMethod = (SettingItemMore) findViewById(R.id.option_item_camera_save_method);
        mOptionCameraSaveMethod.getIcon().setImageResource(R.drawable.icon_set_picture_save);
        mTvAutoSaveSummary = mOptionCameraSaveMethod.getSummary();

        mOptionSelfieSaveMethod = (SettingItemMore) findViewById(R.id.option_item_selfie_save_method);
        mOptionSelfieSaveMethod.getIcon().setImageResource(R.drawable.icon_set_picture_save_s);
        mTvSelfieSaveSummary = mOptionSelfieSaveMethod.getSummary();

        SettingItemMore camerasMore = (SettingItemMore) findViewById(R.id.option_item_camera_more);
        camerasMore.getIcon().setImageResource(R.drawable.icon_set_more);

        mOptionPictureCloudSet = (SettingItemMore) findViewById(R.id.option_item_picture_cloud_set);
        mOptionPictureCloudSet.getIcon().setImageResource(R.drawable.icon_set_picture_cloud);

        mOptionPictureSize = (SettingItemMore) findViewById(R.id.option_item_picture_size);
        mOptionPictureSize.getIcon().setImageResource(R.drawable.icon_set_picture_size);
        mTvOptionsPictureSizeSummary = mOptionPictureSize.getSummary();

        SettingItemSwitcher picTimeSwitcher = (SettingItemSwitcher) findViewById(R.id.option_item_picture_time);
        picTimeSwitcher.getmIcon().setImageResource(R.drawable.icon_set_picture_water);
        mSwOptionsWaterMake = picTimeSwitcher.getCheckBox();
        mSwOptionsWaterMake.setId(R.id.id_option_item_picture_time_checkbox);

        SettingItemMore picMore = (SettingItemMore) findViewById(R.id.option_item_picture_more);
        picMore.getIcon().setImageResource(R.drawable.icon_set_more);

        SettingItemMore shareSite = (SettingItemMore) findViewById(R.id.option_item_other_site);
        shareSite.getIcon().setImageResource(R.drawable.icon_set_other_share);

        SettingItemMore adjustPreview = (SettingItemMore) findViewById(R.id.option_item_other_adjust_preview);
        adjustPreview.getIcon().setImageResource(R.drawable.icon_set_other_preview_adjust);

        mOptionOtherAdjustPicture = (SettingItemMore) findViewById(R.id.option_item_other_adjust_picture);
        mOptionOtherAdjustPicture.getIcon().setImageResource(R.drawable.icon_set_other_picture_adjust);

        SettingItemMore compatibilityMode = (SettingItemMore) findViewById(R.id.option_item_other_compatibility_mode);
        compatibilityMode.getIcon().setImageResource(R.drawable.icon_set_other_compatibility);
        mTvPicEditCompatibility = compatibilityMode.getSummary();
        // 设置各项标题文字
        titleView.setTiTleText(R.string.options_main);
        homeLayout.getTitle().setText(R.string.options_index_lay);
        homeBtnMode.getTitle().setText(R.string.pref_home_btn_mode);
        camerasCompose.getTitle().setText(R.string.options_compose);
        mOptionCameraRender.getTitle().setText(R.string.options_render);
        mOptionCameraSaveMethod.getTitle().setText(R.string.options_autosave);
        mOptionSelfieSaveMethod.getTitle().setText(R.string.options_selfie_autosave);
        camerasMore.getTitle().setText(R.string.common_more);
        mOptionPictureCloudSet.getTitle().setText(R.string.cloud_upload_setings);
        mOptionPictureSize.getTitle().setText(R.string.options_picture_size);
        picMore.getTitle().setText(R.string.common_more);
        shareSite.getTitle().setText(R.string.options_share);
        adjustPreview.getTitle().setText(R.string.options_adjust_preview);
        mOptionOtherAdjustPicture.getTitle().setText(R.string.options_pic_redress);
        compatibilityMode.getTitle().setText(R.string.compatibility_mode);
        picTimeSwitcher.getTitle().setText(R.string.options_watermake);

        // Rows report to onClick and checkboxes to onCheckedChanged. The compose, render and
        // watermark rows work by flipping these checkboxes.
        titleView.setOnTitleViewClickListener(this);
        titleView.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        homeBtnMode.setOnClickListener(this);
        camerasCompose.setOnClickListener(this);
        mOptionCameraRender.setOnClickListener(this);
        mOptionCameraSaveMethod.setOnClickListener(this);
        mOptionSelfieSaveMethod.setOnClickListener(this);
        mSwCompose.setOnCheckedChangeListener(this);
        mSwRender.setOnCheckedChangeListener(this);
        camerasMore.setOnClickListener(this);
        mOptionPictureCloudSet.setOnClickListener(this);
        mOptionPictureSize.setOnClickListener(this);
        picTimeSwitcher.setOnClickListener(this);
        mSwOptionsWaterMake.setOnCheckedChangeListener(this);
        picMore.setOnClickListener(this);
        shareSite.setOnClickListener(this);
        adjustPreview.setOnClickListener(this);
        mOptionOtherAdjustPicture.setOnClickListener(this);
        compatibilityMode.setOnClickListener(this);
    }

    /**
     * 刷新视图UI
     */
    private void updateView() {

        // Pushes the current preference values into the widgets, so both initView and initData
        // must have run first. Apart from the picture size, getEntry and isOn are called without
        // null checks.
        String[] homeTitles = getResources().getStringArray(R.array.home_themes_titles);
        mOptionHomeLaySummary.setText(mLpHomeKeys.getEntry(this));
        mOptionHomeBtnModeSummary.setText(mLpHomeBtnModes.getEntry(this));
        // The render listener is detached while syncing, so restoring the stored state does not
        // show GPU tips, record statistics or write the preference back.
        mSwRender.setOnCheckedChangeListener(null);
        mSwRender.setChecked(mSpRender.isOn());
        mSwRender.setOnCheckedChangeListener(this);
        mTvAutoSaveSummary.setText(mLpAutoSaveMode.getEntry(this));
        mTvSelfieSaveSummary.setText(mLpSelfieSaveMode.getEntry(this));

        // A disabled render preference hides the render row together with both save rows.
        // Otherwise the save rows follow the switch.
        if (mSpRender.isEnabled()) {
            if (mSpRender.isOn()) {
                mOptionCameraSaveMethod.setVisibility(View.VISIBLE);
                mOptionSelfieSaveMethod.setVisibility(View.VISIBLE);
                changeAutoSaveEnable(true);
            } else {
                mOptionCameraSaveMethod.setVisibility(View.GONE);
                mOptionSelfieSaveMethod.setVisibility(View.GONE);
                changeAutoSaveEnable(false);
            }
        } else {
            mOptionCameraRender.setVisibility(View.GONE);
            mOptionCameraSaveMethod.setVisibility(View.GONE);
            mOptionSelfieSaveMethod.setVisibility(View.GONE);
        }

        // The compose and watermark boxes are synced with their listeners attached. Whenever their
        // state actually changes, their onCheckedChanged cases record statistics and store the
        // same value again.
        mSwCompose.setChecked(mIsOpenCompositionLine);

        // The picture-size and picture-redress rows are enabled or disabled together. Both are
        // disabled when no size preference exists or when getEntry throws.
        if (mLpPictureSize == null) {
            mOptionPictureSize.setAllItemEnable(false);
            mOptionOtherAdjustPicture.setAllItemEnable(false);
        } else {
            try {
                String pictureSize = mLpPictureSize.getEntry(this);
                mOptionPictureSize.setAllItemEnable(true);
                mOptionOtherAdjustPicture.setAllItemEnable(true);
                mTvOptionsPictureSizeSummary.setText(pictureSize);
            } catch (Exception e) {
                mOptionPictureSize.setAllItemEnable(false);
                mOptionOtherAdjustPicture.setAllItemEnable(false);
            }
        }
        mSwOptionsWaterMake.setChecked(mSpTimeWatermark.isOn());
        updateCompatibilityModeText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLogger.d(TAG, "-------------------------------------->onCreate()");
        setContentView(R.layout.layout_option_main);
        // Views are built once here. Data is loaded in onResume so it is refreshed each time the
        // screen comes back to the foreground.
        initView();

        mActivityDestroyReceiver = new ActivityDestroyReceiver();
        // When this receiver invokes the callback, the screen closes; the callback is removed in
        // onDestroy.
        mActivityDestroyReceiver.registerCallback(this, new ActivityDestroyReceiver.IActivityDestroyObserver() {
            @Override
            public void onActivityDestroy(Intent intent) {
                OptionsSettings.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        GLogger.d(TAG, "-------------------------------------->onDestroy()");
        // Unregisters the destroy callback so the receiver stops referring to this activity; the
        // null check makes a repeated call harmless.
        if (mActivityDestroyReceiver != null) {
            mActivityDestroyReceiver.unregisterCallback(this);
            mActivityDestroyReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // 在退出option 设置页时保存设置的图片值
        if (sharedPreferences != null && mLpPictureSize != null && mLpPictureSize.isEnabled()) {
            // Runs only once initData has taken the fallback path at least once, since
            // sharedPreferences is never cleared. A non-empty value is saved under
            // BACK_UP_PICTURE_SIZE_VALUE for the next initData to restore.
            final String size = mLpPictureSize.getValue();
            if (size != null && !size.isEmpty()) {
                sharedPreferences.edit().putString("BACK_UP_PICTURE_SIZE_VALUE",
                        mLpPictureSize.getValue()).apply();
            }
        }
        // Pending model changes are committed every time the screen leaves the foreground,
        // including when a child settings screen opens on top.
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    @Override
    protected void onResume() {
        GLogger.d(TAG, "-------------------------------------->onResume()");
        super.onResume();
        // The groups are re-initialized before initData so its lookups see values changed on child
        // screens. updateView must come after initData because it reads the fields initData fills.
        CameraBusinessPreferenceGroup.initCameraSettingPreference();
        CameraBusinessPreferenceGroup.initPictureSettingPreference();
        MobclickAgent.onResume(this);
        initData();
        updateView();
    }
}
