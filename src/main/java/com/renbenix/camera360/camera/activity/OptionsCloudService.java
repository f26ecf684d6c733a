/*
 * Shows the cloud service agreement screen with its title, and closes it from either title button.
 */
package com.renbenix.camera360.camera.activity;

import android.os.Bundle;

import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.ui.TitleView;

import mineRio.Android.Camera360.R;

/**
 * The cloud service agreement, opened from the about page.
 */
public class OptionsCloudService extends BaseActivity implements TitleView.OnTitleViewClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_option_cloud_service);
        TitleView titleView = (TitleView) findViewById(R.id.advanceTitle);
        titleView.setTiTleText(R.string.options_service_sgreement);
        titleView.setOnTitleViewClickListener(this);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * The right button does the same as back: both just finish the activity.
     */
    @Override
    public void onRightBtnClick() {
        finish();
    }
}
