/*
 * Sound mode: onStart stores the holder, turns off the sound state in settings and puts the
 * sound_wave drawable on the function button. onResume casts that drawable to AnimationDrawable
 * and starts it, and onPause stops it. So onPause relies on onResume having already set
 * animationDrawable. onStart does not call the superclass.
 */
package com.renbenix.camera360.camera.controller;

import android.graphics.drawable.AnimationDrawable;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

class SoundCamera extends ModeCameraController {
    private static final String TAG = SoundCamera.class.getName();
    private AnimationDrawable animationDrawable = null;

    public SoundCamera(ModeCameraModel ownerModel) {
        super(ownerModel);
    }

    @Override
    public void onModeFunctionClick() {
    }

    @Override
    public void onPause() {
        animationDrawable.stop();
    }

    @Override
    public void onResume() {
        // The cast holds only while the button still carries the sound_wave drawable set in
        // onStart.
        animationDrawable = (AnimationDrawable)mHolder.mCameraBottomMenuView.getFunctionBtn ().getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onShutter() {
    }

    @Override
    public void onStart(PGCameraFragment.ViewHolder holder, PGCameraFragment fragment) {
        GLogger.i(TAG, "onStart");

        mHolder = holder;

        CameraBusinessSettingModel.instance().setSoundState(false);

        mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.sound_wave);

    }

    @Override
    public void onSwitchCamera(boolean isFront) {

    }
}
