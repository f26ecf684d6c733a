/*
 * Lets the user edit picture settings held by CameraBusinessPreferenceGroup: the quality row opens
 * a choice dialog, and each switch row's checkbox writes its change straight into its
 * SwitchPreference. onResume rebuilds the preferences and fills the rows from them, the widgets
 * write into those preference objects, and onPause commits everything through
 * CameraBusinessSettingModel.
 */
package com.renbenix.camera360.camera.activity;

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
import com.renbenix.camera360.ui.SettingItemMore;
import com.renbenix.camera360.ui.SettingItemSwitcher;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;

import mineRio.Android.Camera360.R;

/**
 * More picture options, opened from the settings: JPEG quality, saving with the back key, keeping
 * the original and recording the location. Values are reloaded on every resume and
 * committed on pause.
 */
public class OptionsPictures extends BaseActivity implements TitleView.OnTitleViewClickListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The three switch arrays are read by the same index, so they must keep the same length and
     * order; SWITCH_ROWS's length also sizes mSwitchItems and mSwitchPrefs.
     */
    private static final int[] SWITCH_ROWS = {R.id.option_item_picture_back_save, R.id.option_item_picture_save_org,
            R.id.option_item_picture_location};
    private static final String[] SWITCH_KEYS = {"pref_camera_back_save_key", "pref_camera_saveorg_key",
            "pref_camera_recordlocation_key"};
    private static final int[] SWITCH_TITLES = {R.string.options_picture_back_save, R.string.pref_camera_saveorg_title,
            R.string.pref_camera_recordlocation_title};

    private SettingItemMore mQualityItem;
    private final SettingItemSwitcher[] mSwitchItems = new SettingItemSwitcher[SWITCH_ROWS.length];
    private ListPreference mLpQuality;
    private final SwitchPreference[] mSwitchPrefs = new SwitchPreference[SWITCH_ROWS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_option_pictures);
        TitleView titleView = (TitleView) findViewById(R.id.advanceTitle);
        titleView.setTiTleText(R.string.options_pictures_title);
        titleView.setOnTitleViewClickListener(this);
        mQualityItem = (SettingItemMore) findViewById(R.id.option_item_picture_quality);
        mQualityItem.setOnClickListener(this);
        for (int i = 0; i < SWITCH_ROWS.length; i++) {
            mSwitchItems[i] = (SettingItemSwitcher) findViewById(SWITCH_ROWS[i]);
            mSwitchItems[i].setOnClickListener(this);
            // The checkbox takes its row's index as tag, so onCheckedChanged finds its preference.
            mSwitchItems[i].getCheckBox().setTag(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preferences are set up again on each resume, so the preference objects are fetched
        // anew here rather than kept from onCreate.
        CameraBusinessPreferenceGroup.initPictureSettingPreference();
        mLpQuality = CameraBusinessPreferenceGroup.findPictureSettingPreference("pref_camera_jpegquality_key");
        mQualityItem.getTitle().setText(mLpQuality.getTitle());
        mQualityItem.getSummary().setText(mLpQuality.getEntry());
        for (int i = 0; i < SWITCH_ROWS.length; i++) {
            mSwitchPrefs[i] = (SwitchPreference) CameraBusinessPreferenceGroup.findPictureSettingPreference(SWITCH_KEYS[i]);
            CheckBox box = mSwitchItems[i].getCheckBox();
            // The listener is detached while the checkbox is set from the stored value, so
            // setChecked does not call onCheckedChanged and write it back; it is attached only
            // after mSwitchPrefs[i] has been fetched.
            box.setOnCheckedChangeListener(null);
            mSwitchItems[i].getTitle().setText(SWITCH_TITLES[i]);
            box.setChecked(mSwitchPrefs[i].isOn());
            box.setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.option_item_picture_quality) {
            // The summary view is handed to the dialog, which shows the newly chosen quality
            // there.
            BSDialogUtils.showOptionsItems(this, mLpQuality, mQualityItem.getSummary());
        } else {
            for (SettingItemSwitcher item : mSwitchItems) {
                if (item == v) {
                    // Tapping anywhere on a switch row flips its checkbox, which fires
                    // onCheckedChanged.
                    item.getCheckBox().setChecked(!item.getCheckBox().isChecked());
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in onCreate is the row's index, e.g. the second row's checkbox (tag 1) sets
        // pref_camera_saveorg_key; the value is only saved when onPause commits.
        mSwitchPrefs[(Integer) buttonView.getTag()].setOn(isChecked);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
        finish();
    }
}
