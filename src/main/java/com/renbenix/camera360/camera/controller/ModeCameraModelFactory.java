/*
 * Builds or swaps the ModeCameraModel for a mode id string, using the same id table as
 * ModeCameraFactory, with EffectCameraModel for unknown ids. A new model always takes over the
 * camera base of the model it replaces, or the one passed in. Every new model gets initMode before
 * it is returned. Both methods also record the requested id in CameraBusinessSettingModel, so the
 * stored mode follows each call.
 */
package com.renbenix.camera360.camera.controller;

import android.content.Context;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.ColorShiftCameraModel;
import com.renbenix.camera360.camera.model.EasyCameraModel;
import com.renbenix.camera360.camera.model.EffectCameraModel;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.camera.model.PGCameraBase;
import com.renbenix.camera360.camera.model.SceneCameraModel;
import com.renbenix.camera360.camera.model.SkinCameraModel;
import com.renbenix.camera360.camera.model.SoundCameraModel;
import com.renbenix.camera360.camera.model.TiltShiftCameraModel;
import com.renbenix.camera360.camera.model.plugin.QRCameraModel;
import com.renbenix.Camera360Lib.log.GLogger;

public class ModeCameraModelFactory {


    /**
     * Returns the current model unchanged when it is already an instance of the target class.
     * Otherwise it calls destroyMode on the old model first, then builds the replacement on the
     * same PGCameraBase and calls initMode. currentModeCameraModule must be non-null: null is
     * never an instance of a target class, so the mismatch branch calls methods on it. Only
     * SoundCameraModel needs the context. For example, the SkinCameraModel id with an
     * EffectCameraModel destroys the effect model and returns a new, initialised SkinCameraModel.
     */
    public static ModeCameraModel changeMode(String mode, ModeCameraModel currentModeCameraModule, Context context) {
        ModeCameraModel modeCameraModule = currentModeCameraModule;
        GLogger.i("Test", "Change mode:" + mode);

        if (mode.equals("c205e3582b514d6fb5c21a953e1e901e")) {
            if (!(currentModeCameraModule instanceof EffectCameraModel)) {
                currentModeCameraModule.destroyMode();
                modeCameraModule = new EffectCameraModel(currentModeCameraModule.getCameraBase());
                modeCameraModule.initMode();
            }
        } else if (mode.equals("bc833a31761642e78dc09c16e4366dd8")) {
            if (!(currentModeCameraModule instanceof SkinCameraModel)) {
                currentModeCameraModule.destroyMode();
                modeCameraModule = new SkinCameraModel(currentModeCameraModule.getCameraBase());
                modeCameraModule.initMode();
            }
        } else if (mode.equals("bb1b1f0e37114931914b579bdd1bbcf0")) {
            if (!(currentModeCameraModule instanceof SoundCameraModel)) {
                currentModeCameraModule.destroyMode();
                modeCameraModule = new SoundCameraModel(currentModeCameraModule.getCameraBase(), context);
                modeCameraModule.initMode();
            }
        } else if (mode.equals("b4c3e48bf1f643208cab154a43884324")) {
            if (!(currentModeCameraModule instanceof TiltShiftCameraModel)) {
                currentModeCameraModule.destroyMode();
                modeCameraModule = new TiltShiftCameraModel(currentModeCameraModule.getCameraBase());
                modeCameraModule.initMode();
            }
        } else if (mode.equals("81ca4395630a4d87a292d91c315b4ed3")) {
            if (!(currentModeCameraModule instanceof ColorShiftCameraModel)) {
                currentModeCameraModule.destroyMode();
                modeCameraModule = new ColorShiftCameraModel(currentModeCameraModule.getCameraBase());
                modeCameraModule.initMode();
            }
        } else if (mode.equals("23382e49b7f64d5fb822aba5a29e927f")) {
            if (!(currentModeCameraModule instanceof SceneCameraModel)) {
                currentModeCameraModule.destroyMode();
                modeCameraModule = new SceneCameraModel(currentModeCameraModule.getCameraBase());
                modeCameraModule.initMode();
            }
        } else if (mode.equals("c0d064951ba5413391b702dcc44580f0")) {
            if (!(currentModeCameraModule instanceof EasyCameraModel)) {
                currentModeCameraModule.destroyMode();
                modeCameraModule = new EasyCameraModel(currentModeCameraModule.getCameraBase());
                modeCameraModule.initMode();
            }
        } else if (mode.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
            if (!(currentModeCameraModule instanceof QRCameraModel)) {
                currentModeCameraModule.destroyMode();
                modeCameraModule = new QRCameraModel(currentModeCameraModule.getCameraBase());
                modeCameraModule.initMode();
            }
        } else {
            // An unknown id falls back to an EffectCameraModel. The raw id, not the fallback, is
            // still the one saved below.
            if (!(currentModeCameraModule instanceof EffectCameraModel)) {
                currentModeCameraModule.destroyMode();
                modeCameraModule = new EffectCameraModel(currentModeCameraModule.getCameraBase());
                modeCameraModule.initMode();
            }
        }

        // Runs on every call, even when no model was swapped.
        CameraBusinessSettingModel.instance().setCameraMode(mode);


        return modeCameraModule;
    }

    /**
     * Always makes a fresh model from the given camera base, with no teardown of any earlier
     * model, and initialises it before returning. mode must be non-null.
     */
    public static ModeCameraModel create(String mode, PGCameraBase pgCameraBase, Context context) {
        ModeCameraModel ret;
        if (mode.equals("c205e3582b514d6fb5c21a953e1e901e")) {
            ret = new EffectCameraModel(pgCameraBase);
        } else if (mode.equals("bc833a31761642e78dc09c16e4366dd8")) {
            ret = new SkinCameraModel(pgCameraBase);
        } else if (mode.equals("bb1b1f0e37114931914b579bdd1bbcf0")) {
            ret = new SoundCameraModel(pgCameraBase, context);
        } else if (mode.equals("b4c3e48bf1f643208cab154a43884324")) {
            ret = new TiltShiftCameraModel(pgCameraBase);
        } else if (mode.equals("81ca4395630a4d87a292d91c315b4ed3")) {
            ret = new ColorShiftCameraModel(pgCameraBase);
        } else if (mode.equals("23382e49b7f64d5fb822aba5a29e927f")) {
            ret = new SceneCameraModel(pgCameraBase);
        } else if (mode.equals("c0d064951ba5413391b702dcc44580f0")) {
            ret = new EasyCameraModel(pgCameraBase);
        } else if (mode.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
            ret = new QRCameraModel(pgCameraBase);
        } else {
            ret = new EffectCameraModel(pgCameraBase);
        }
        // Done here so callers never receive a model that has not been initialised.
        ret.initMode();

        CameraBusinessSettingModel.instance().setCameraMode(mode);


        return ret;
    }

}
