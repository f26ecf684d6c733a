/*
 * Settings model for intent-launched capture: turns off effect tips, background saving and
 * automatic saving, and swaps one specific camera-mode id from the parent for another.
 */
package com.renbenix.camera360.camera.businessPrefSetting;

public class IntentCameraBusinessSettingModel extends CameraBusinessSettingModel {

    @Override
    public boolean getAddMoreEffectTipsVisibility() {
        return false;
    }

    @Override
    public boolean getBackSavePicture() {
        return false;
    }

    @Override
    public boolean getPicAutoSaveState() {
        return false;
    }

    @Override
    public String getCameraMode() {
        String mode = super.getCameraMode();
        // Calls equals on the parent's result, so that result must not be null.
        if(mode.equals("7b3b6b04486f12d95690f533f5253a74")){
            mode = "c205e3582b514d6fb5c21a953e1e901e";
        }
        return mode;
    }

}
