/*
 * Color shift mode, reported as mode index 4. It restores its sub-effect from business settings on
 * init and writes it back on destroy. Effects cannot be replaced after a picture is taken.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

import mineRio.Android.Camera360.R;

public class ColorShiftCameraModel extends ModeCameraModel {
    public ColorShiftCameraModel(PGCameraBase mCameraCtrl) {
        super(mCameraCtrl);
    }

    @Override
    public int getCameraModeIndex() {
        return 4;
    }

    @Override
    public String getCameraDescribe(Context context) {
        return context.getString(R.string.str_camera_mode_color_shift);
    }

    @Override
    public void initMode() {
        setSubEffect(CameraBusinessSettingModel.instance().getEffectOfColorShift());
    }

    @Override
    public void destroyMode() {
        super.destroyMode();
        // The current sub-effect is saved after super.destroyMode runs, and commitAllChange then
        // persists the business settings.
        saveSubEffect(getSubEffect());
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    @Override
    public void saveSubEffect(String effect) {
        CameraBusinessSettingModel.instance().setEffectToColorShift(effect);
    }

    @Override
    public boolean canReplaceEffectAfterTaken() {
        return false;
    }
}
