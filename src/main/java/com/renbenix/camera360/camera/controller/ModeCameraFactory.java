/*
 * Maps a camera mode id string to the ModeCameraController subclass that handles it. Ids not
 * matched fall back to EffectCamera. The create and isModeChanged methods use the same id-to-class
 * table, so a caller can check whether the current controller already fits a mode before building
 * a new one.
 */
package com.renbenix.camera360.camera.controller;

import android.app.Activity;

import com.renbenix.camera360.camera.model.ModeCameraModel;

public class ModeCameraFactory {

    /**
     * Builds a new controller on each call, sharing the given model. Only SkinCamera and QRCamera
     * also receive the activity. mode must be non-null, since equals is called on it. Any unknown
     * id, including an empty string, yields an EffectCamera.
     */
    public static ModeCameraController create(String mode, Activity activity, ModeCameraModel modeCameraModel) {
        if (mode.equals("c205e3582b514d6fb5c21a953e1e901e")) {
            return new EffectCamera(modeCameraModel);
        } else if (mode.equals("bc833a31761642e78dc09c16e4366dd8")) {
            return new SkinCamera(activity, modeCameraModel);
        } else if (mode.equals("bb1b1f0e37114931914b579bdd1bbcf0")) {
            return new SoundCamera(modeCameraModel);
        } else if (mode.equals("b4c3e48bf1f643208cab154a43884324")) {
            return new TiltShiftCamera(modeCameraModel);
        } else if (mode.equals("81ca4395630a4d87a292d91c315b4ed3")) {
            return new ColorShiftCamera(modeCameraModel);
        } else if (mode.equals("23382e49b7f64d5fb822aba5a29e927f")) {
            return new SceneCamera(modeCameraModel);
        } else if (mode.equals("c0d064951ba5413391b702dcc44580f0")) {
            return new EasyCamera(modeCameraModel);
        } else if (mode.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
            return new QRCamera(modeCameraModel, activity);
        } else {
            return new EffectCamera(modeCameraModel);
        }
    }

    /**
     * Returns false only when the controller is an instance of the class create would build for
     * this id. The test uses instanceof, so a subclass of that class also counts as unchanged, and
     * a null controller always gives true. For example, an unrecognised id with an EffectCamera
     * gives false, and the ColorShiftCamera id with an EffectCamera gives true. mode must be
     * non-null.
     */
    public static boolean isModeChanged(String mode, ModeCameraController modeCameraController) {
        if (mode.equals("81ca4395630a4d87a292d91c315b4ed3")) {
            if (modeCameraController instanceof ColorShiftCamera) {
                return false;
            } else {
                return true;
            }
        } else if (mode.equals("b4c3e48bf1f643208cab154a43884324")) {
            if (modeCameraController instanceof TiltShiftCamera) {
                return false;
            } else {
                return true;
            }
        } else if (mode.equals("bb1b1f0e37114931914b579bdd1bbcf0")) {
            if (modeCameraController instanceof SoundCamera) {
                return false;
            } else {
                return true;
            }
        } else if (mode.equals("bc833a31761642e78dc09c16e4366dd8")) {
            if (modeCameraController instanceof SkinCamera) {
                return false;
            } else {
                return true;
            }


        } else if (mode.equals("c205e3582b514d6fb5c21a953e1e901e")) {
            if (modeCameraController instanceof EffectCamera) {
                return false;
            } else {
                return true;
            }


        } else if (mode.equals("23382e49b7f64d5fb822aba5a29e927f")) {
            if (modeCameraController instanceof SceneCamera) {
                return false;
            } else {
                return true;
            }
        } else if (mode.equals("c0d064951ba5413391b702dcc44580f0")) {
            if (modeCameraController instanceof EasyCamera) {
                return false;
            } else {
                return true;
            }
        } else if (mode.equals("f4ab1ced32e2092c35bfa10cae9e836c")) {
            if (modeCameraController instanceof QRCamera) {
                return false;
            } else {
                return true;
            }
        } else {
            if (modeCameraController instanceof EffectCamera) {
                return false;
            } else {
                return true;
            }
        }
    }
}
