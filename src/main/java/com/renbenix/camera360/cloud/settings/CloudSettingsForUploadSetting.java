/*
 * Lets the user configure cloud photo upload with three settings: a master auto-upload switch, a
 * pair of mutually exclusive network choices (Wi-Fi only, or Wi-Fi plus 3G), and a charging-only
 * switch. On each resume, updateViewState copies the saved settings from SharedPreferencesSettings
 * into the switches and shows or hides the rows that depend on the master switch. Every check
 * change lands in onCheckedChanged, which keeps the two network boxes exclusive, logs statistics
 * and calls updateCloudSettingParameters. That method saves the whole switch state, refreshes the
 * view and starts or stops the upload service. Turning on 3G from its row first goes through a
 * confirmation dialog.
 */
package com.renbenix.camera360.cloud.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.cloud.CloudServiceManager;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.ui.CustomCheckBox;
import com.renbenix.camera360.ui.SettingItemSwitcher;
import com.renbenix.camera360.ui.SettingItemSwitcherCustom;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.renbenix.cloudshare.support.HelperConsole;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;

/**
 * Acts as its own click, check-change and title-bar listener, so every handler routes by view id.
 */
public class CloudSettingsForUploadSetting extends Activity implements OnClickListener,
        OnCheckedChangeListener, TitleView.OnTitleViewClickListener {

    private static final String TAG = CloudSettingsForUploadSetting.class.getSimpleName();

    /**
     * Kept so showDialogForSettingsPrompt can tell whether a prompt is already on screen and avoid
     * stacking a second one.
     */
    private BSAlertDialog mSettingsPrompt;
    private TitleView mAdvanceCloudSettingTitle;

    /**
     * Each setting is a row view plus the checkbox it hosts; initView gives each checkbox its
     * row's id so the handlers can switch on row ids.
     */
    private SettingItemSwitcher mCloudUpdateAuto;
    private CheckBox swCloudUpdateAuto;

    private CheckBox mCloudSettingsForUploadChargeSyn;
    private SettingItemSwitcher mCloudSettingsForUploadChargeSynParent;

    private CustomCheckBox mCloudSettingsForUploadOnlyWifiUpload;
    private SettingItemSwitcherCustom mCloudSettingsForUploadOnlyWifiUploadParent;

    private CustomCheckBox mCloudSettingsForUploadWifiAnd3gUpload;
    private SettingItemSwitcherCustom mCloudSettingsForUploadWifiAnd3gUploadParent;

    private View mSyncSettingTitle;

    /**
     * Confirm action of the 3G prompt: checking the 3G box fires onCheckedChanged, which clears
     * the Wi-Fi-only box and saves the new setting.
     */
    private DialogInterface.OnClickListener mPositiveButton = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            if (!(mCloudSettingsForUploadWifiAnd3gUpload.isChecked())) {
                mCloudSettingsForUploadWifiAnd3gUpload.setChecked(true);
            }
        }
    };

    /**
     * Only dismisses, so the 3G box stays unchecked and nothing is saved.
     */
    private DialogInterface.OnClickListener mNegativeButton = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    };

    /**
     * Must run after setContentView, since every lookup uses the inflated layout; the listeners
     * attached here are already in place when onResume first calls updateViewState.
     */
    private void initView() {
        mAdvanceCloudSettingTitle = (TitleView) findViewById(R.id.advanceCloudSettingTitle);

        mCloudUpdateAuto = (SettingItemSwitcher) findViewById(R.id.cloud_auto_upload);
        mCloudUpdateAuto.getmIcon().setImageResource(R.drawable.icon_set_picture_update);
        mCloudUpdateAuto.getTitle().setText(R.string.cloud_settings_for_upload_auto);
        swCloudUpdateAuto = mCloudUpdateAuto.getCheckBox();
        // Copying the row id onto the checkbox lets onCheckedChanged match buttonView.getId()
        // against row ids such as R.id.cloud_auto_upload.
        swCloudUpdateAuto.setId(mCloudUpdateAuto.getId());

        mCloudSettingsForUploadChargeSynParent = (SettingItemSwitcher) findViewById(R.id.cloudSettingsForUploadChargeSynParent);
        mCloudSettingsForUploadChargeSynParent.getmIcon().setImageResource(R.drawable.icon_set_cloud_charge);
        mCloudSettingsForUploadChargeSynParent.getTitle().setText(R.string.cloud_settings_for_upload_charge_syn);
        mCloudSettingsForUploadChargeSyn = mCloudSettingsForUploadChargeSynParent.getCheckBox();
        mCloudSettingsForUploadChargeSyn.setId(mCloudSettingsForUploadChargeSynParent.getId());

        mCloudSettingsForUploadOnlyWifiUploadParent = (SettingItemSwitcherCustom) findViewById(R.id.cloudSettingsForUploadOnlyWifiUploadParent);
        mCloudSettingsForUploadOnlyWifiUploadParent.getmIcon().setImageResource(R.drawable.icon_set_cloud_wifi);
        mCloudSettingsForUploadOnlyWifiUploadParent.getTitle().setText(R.string.cloud_settings_for_upload_only_wifi);
        mCloudSettingsForUploadOnlyWifiUpload = mCloudSettingsForUploadOnlyWifiUploadParent.getCheckBox();
        mCloudSettingsForUploadOnlyWifiUpload.setId(mCloudSettingsForUploadOnlyWifiUploadParent.getId());

        mCloudSettingsForUploadWifiAnd3gUploadParent = (SettingItemSwitcherCustom) findViewById(R.id.cloudSettingsForUploadWifiAnd3gUploadParent);
        mCloudSettingsForUploadWifiAnd3gUploadParent.getmIcon().setImageResource(R.drawable.icon_set_cloud_3g);
        mCloudSettingsForUploadWifiAnd3gUploadParent.getTitle().setText(R.string.cloud_settings_for_upload_wifi_and_3g);
        mCloudSettingsForUploadWifiAnd3gUpload = mCloudSettingsForUploadWifiAnd3gUploadParent.getCheckBox();
        mCloudSettingsForUploadWifiAnd3gUpload.setId(mCloudSettingsForUploadWifiAnd3gUploadParent.getId());

        // Only the two network rows get click handling; the other rows change only through their
        // checkboxes' check listeners.
        mCloudSettingsForUploadOnlyWifiUploadParent.setOnClickListener(this);
        mCloudSettingsForUploadWifiAnd3gUploadParent.setOnClickListener(this);

        swCloudUpdateAuto.setOnCheckedChangeListener(this);
        mCloudSettingsForUploadOnlyWifiUpload.setOnCheckedChangeListener(this);
        mCloudSettingsForUploadWifiAnd3gUpload.setOnCheckedChangeListener(this);
        mCloudSettingsForUploadChargeSyn.setOnCheckedChangeListener(this);

        // The 3G checkbox itself also reports clicks, under its row's id, so onClick handles it
        // the same way as the row.
        mCloudSettingsForUploadWifiAnd3gUpload.setOnClickListener(this);

        mSyncSettingTitle = findViewById(R.id.sync_setting_title);
    }

    private void showDialogForSettingsPrompt() {

        // Returns early while a prompt is showing, so repeated taps on the 3G row open just one
        // dialog.
        if (mSettingsPrompt != null && mSettingsPrompt.isShowing()) {
            return;
        }

        final int messageId = R.string.cloud_settings_for_prompt;
        mSettingsPrompt = BSDialogUtils.showDialogNoTitle(this, messageId, R.string.api_cancel,
                R.string.go_on, mNegativeButton, mPositiveButton);
        // Touching outside cannot dismiss it, so the user must choose one of the two buttons.
        mSettingsPrompt.setCanceledOnTouchOutside(false);
        mSettingsPrompt.show();

    }

    /**
     * Saves the current switch state and applies it; runs after each check change and after Wi-Fi
     * only is chosen from its row.
     */
    private void updateCloudSettingParameters() {

        /**
         * 获取原有状态与本次设置进行比较，如果原为开启状态而本次关闭，则将我的页面云服务设置为新增标记
         */
        HashMap map = SharedPreferencesSettings.getPreferencesForUploadSetting(this);
        // Read before the new values are saved so the previous switch state can be compared; the
        // map must hold a Boolean under valve, or the unboxing throws.
        boolean originCloudUploadOpen = (Boolean) map.get("valve");
        // Example: if valve was saved as true and the switch is now off, the cloud album flag is
        // added; turning the switch on from off adds nothing.
        if (originCloudUploadOpen) {
            if (!(swCloudUpdateAuto.isChecked())) {//照片分享原有状态：已开启，具备在我的页面添加新增标记的条件
                CameraBusinessSettingModel.instance().addNewFlagInMyCenter(CameraBusinessSettingModel.MY_CENTER_CLOUD_ALBUM_FLAG);
            }
        }

        // Only the 3G box decides the type: checked gives WIFI3G, unchecked gives an empty string,
        // meaning Wi-Fi only.
        String settingType = mCloudSettingsForUploadWifiAnd3gUpload.isChecked() ? "WIFI3G" : "";
        boolean onlyCharging = mCloudSettingsForUploadChargeSyn.isChecked();
        boolean valve = swCloudUpdateAuto.isChecked();

        // All three values are saved together, so every call rewrites the full upload setting, not
        // just the switch that changed.
        SharedPreferencesSettings.setPreferencesForUploadSetting(this, settingType, onlyCharging, valve);

        // Refreshing here shows or hides the dependent rows as soon as the master switch changes.
        updateViewState();

        // Whether uploading runs is decided by HelperConsole.isCanUpload after the save, not
        // directly by the switches.
        if (HelperConsole.isCanUpload(this)) {
            startCloudUpload();
        } else {
            stopCloudUpload();
        }
    }

    /**
     * Brings the widgets into line with the saved settings. Any setChecked that changes a box
     * fires onCheckedChanged and so saves again. This does not loop, because of the isChecked
     * guards and because a CompoundButton only notifies on a real change, so the calls stop once
     * the boxes match storage.
     */
    private void updateViewState() {

        // Title text and the title listener are set on every call, that is on each resume and
        // after each save, not once in initView.
        mAdvanceCloudSettingTitle.setTiTleText(R.string.cloud_upload_setings);
        mAdvanceCloudSettingTitle.setOnTitleViewClickListener(CloudSettingsForUploadSetting.this);

        HashMap map = SharedPreferencesSettings.getPreferencesForUploadSetting(this);
        boolean threeg = (Boolean) map.get("threeg");
        boolean onlyCharging = (Boolean) map.get("onlyCharging");
        boolean valve = (Boolean) map.get("valve");

        // With auto-upload off, the two network rows, the charging row and the sync title are all
        // removed from layout with GONE; turning it on shows all four again.
        if (valve) {
            swCloudUpdateAuto.setChecked(true);

            if (mCloudSettingsForUploadOnlyWifiUploadParent.getVisibility() != View.VISIBLE) {
                mCloudSettingsForUploadOnlyWifiUploadParent.setVisibility(View.VISIBLE);
            }
            if (mCloudSettingsForUploadWifiAnd3gUploadParent.getVisibility() != View.VISIBLE) {
                mCloudSettingsForUploadWifiAnd3gUploadParent.setVisibility(View.VISIBLE);
            }
            if (mCloudSettingsForUploadChargeSynParent.getVisibility() != View.VISIBLE) {
                mCloudSettingsForUploadChargeSynParent.setVisibility(View.VISIBLE);
            }
            if (mSyncSettingTitle.getVisibility() != View.VISIBLE) {
                mSyncSettingTitle.setVisibility(View.VISIBLE);
            }
        } else {
            swCloudUpdateAuto.setChecked(false);
            if (mCloudSettingsForUploadOnlyWifiUploadParent.getVisibility() != View.GONE) {
                mCloudSettingsForUploadOnlyWifiUploadParent.setVisibility(View.GONE);
            }
            if (mCloudSettingsForUploadWifiAnd3gUploadParent.getVisibility() != View.GONE) {
                mCloudSettingsForUploadWifiAnd3gUploadParent.setVisibility(View.GONE);
            }
            if (mCloudSettingsForUploadChargeSynParent.getVisibility() != View.GONE) {
                mCloudSettingsForUploadChargeSynParent.setVisibility(View.GONE);
            }
            if (mSyncSettingTitle.getVisibility() != View.GONE) {
                mSyncSettingTitle.setVisibility(View.GONE);
            }
        }

        // Example: threeg true checks the 3G box and clears Wi-Fi only; false does the opposite,
        // so exactly one of the pair ends up checked.
        if (threeg) {
            // 3G and Wifi
            if (!mCloudSettingsForUploadWifiAnd3gUpload.isChecked()) {
                mCloudSettingsForUploadWifiAnd3gUpload.setChecked(true);
            }
            if (mCloudSettingsForUploadOnlyWifiUpload.isChecked()) {
                mCloudSettingsForUploadOnlyWifiUpload.setChecked(false);
            }
        } else {
            // only Wifi
            if (mCloudSettingsForUploadWifiAnd3gUpload.isChecked()) {
                mCloudSettingsForUploadWifiAnd3gUpload.setChecked(false);
            }
            if (!mCloudSettingsForUploadOnlyWifiUpload.isChecked()) {
                mCloudSettingsForUploadOnlyWifiUpload.setChecked(true);
            }
        }


        // Unlike the network pair, this box is set without a guard; setChecked with an unchanged
        // value does not fire the listener.
        if (onlyCharging) {
            mCloudSettingsForUploadChargeSyn.setChecked(true);
        } else {
            mCloudSettingsForUploadChargeSyn.setChecked(false);
        }


    }

    /**
     * Settings are saved on every change, so leaving the screen needs no save step.
     */
    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Receives changes from all four checkboxes under their row ids. For the network pair it
     * enforces one choice: checking one clears the other, and unchecking one checks the other, so
     * both can never be off. Each case logs statistics and then falls through to
     * updateCloudSettingParameters.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        switch (buttonView.getId()) {
            case R.id.cloud_auto_upload:
                if (checked) {
                    UmengStatistics.Setting.settingCloudSet(R.id.cloud_auto_upload, true);
                } else {
                    UmengStatistics.Setting.settingCloudSet(R.id.cloud_auto_upload, false);
                }
                break;
            case R.id.cloudSettingsForUploadOnlyWifiUploadParent:
                // Example: checking Wi-Fi only while 3G is on clears 3G; the 3G callback runs and
                // saves, and then this call saves again.
                if (checked) {
                    if (mCloudSettingsForUploadWifiAnd3gUpload.isChecked()) {
                        mCloudSettingsForUploadWifiAnd3gUpload.setChecked(false);
                    }
                } else {
                    if (!(mCloudSettingsForUploadWifiAnd3gUpload.isChecked())) {
                        mCloudSettingsForUploadWifiAnd3gUpload.setChecked(true);
                    }
                    UmengStatistics.Setting.settingCloudSet(R.id.cloudSettingsForUploadOnlyWifiUploadParent, true);
                }
                break;
            case R.id.cloudSettingsForUploadWifiAnd3gUploadParent:
                if (checked) {
                    if (mCloudSettingsForUploadOnlyWifiUpload.isChecked()) {
                        mCloudSettingsForUploadOnlyWifiUpload.setChecked(false);
                    }
                } else {
                    if (!(mCloudSettingsForUploadOnlyWifiUpload.isChecked())) {
                        mCloudSettingsForUploadOnlyWifiUpload.setChecked(true);
                    }
                    UmengStatistics.Setting.settingCloudSet(R.id.cloudSettingsForUploadWifiAnd3gUploadParent, true);
                }
                break;
            case R.id.cloudSettingsForUploadChargeSynParent:
                UmengStatistics.Setting.settingCloudSet(R.id.cloudSettingsForUploadChargeSynParent, true);
                break;
        }
        updateCloudSettingParameters();
    }

    @Override
    public void onClick(View v) {
        // Routes row clicks by the same ids that onCheckedChanged uses.
        switch (v.getId()) {
            case R.id.cloud_auto_upload:
                swCloudUpdateAuto.setChecked(!swCloudUpdateAuto.isChecked());
                break;
            case R.id.cloudSettingsForUploadOnlyWifiUploadParent:
                // Choosing Wi-Fi only from its row needs no prompt: 3G is cleared first, then
                // Wi-Fi only is checked, and the state is saved.
                if (mCloudSettingsForUploadWifiAnd3gUpload.isChecked()) {
                    mCloudSettingsForUploadWifiAnd3gUpload.setChecked(false);
                }
                if (!(mCloudSettingsForUploadOnlyWifiUpload.isChecked())) {
                    mCloudSettingsForUploadOnlyWifiUpload.setChecked(true);
                    UmengStatistics.Setting.settingCloudSet(R.id.cloudSettingsForUploadOnlyWifiUploadParent, true);
                }
                updateCloudSettingParameters();
                break;
            case R.id.cloudSettingsForUploadChargeSynParent:
                mCloudSettingsForUploadChargeSyn.setChecked(!mCloudSettingsForUploadChargeSyn.isChecked());
                break;
            case R.id.cloudSettingsForUploadWifiAnd3gUploadParent:
                // 3G is never checked directly from its row; an unchecked box opens the
                // confirmation prompt, and only the prompt's positive button checks it.
                if (!(mCloudSettingsForUploadWifiAnd3gUpload.isChecked())) {
                    showDialogForSettingsPrompt();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up every view in it.
        setContentView(R.layout.cloud_settings_for_upload);
        initView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume, so the analytics session covers the time
        // this screen is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // Reloaded on each resume, so the switches show the stored values every time the screen
        // returns.
        updateViewState();

        super.onResume();
    }

    @Override
    public void onRightBtnClick() {
        finish();
    }

    /**
     * Called by updateCloudSettingParameters when isCanUpload allows uploading, and passes this
     * activity to CloudServiceManager.
     */
    public void startCloudUpload() {
        CloudServiceManager.startCloudUpload(this);
    }

    /**
     * Stop upload engine
     */
    public void stopCloudUpload() {
        // Called by updateCloudSettingParameters on every save where isCanUpload refuses, whether
        // or not an upload is running.
        CloudServiceManager.stopCloudUpload(this);
    }
}
