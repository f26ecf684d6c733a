/*
 * Defines a camera mode that plugs a fixed tilt-shift sub effect into the shared mode-camera flow.
 * initMode sets that sub effect after the parent's setup. makePictureInfo later reads it back
 * through getSubEffect to describe each capture, so initMode must run before a picture is made.
 * Each PictureInfo combines the mode index, effect data, orientation, size, capture time and the
 * user's watermark and GPS settings.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;

import mineRio.Android.Camera360.R;

/**
 * Tilt Shift mode.
 */
public class TiltShiftCameraModel extends ModeCameraModel {

    public TiltShiftCameraModel(PGCameraBase camera) {
        super(camera);
    }

    @Override
    public String getCameraDescribe(Context context) {
        return context.getString(R.string.str_camera_mode_tilt_shift);
    }

    @Override
    public int getCameraModeIndex() {
        // Mode index that makePictureInfo records in every PictureInfo this class builds.
        return 5;
    }

    @Override
    public void initMode() {
        super.initMode();
        // Set after super.initMode, so this alias is the sub effect in place once setup ends.
        setSubEffect("C360_TiltShift_Other_Line");
    }

    @Override
    public boolean needShowPreview() {
        return true;
    }

    @Override
    public boolean canReplaceEffectAfterTaken() {
        return false;
    }

    @Override
    public PictureInfo makePictureInfo(byte[] data, SizeInfo sizeInfo, int displayOrientation) {
        final CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
        PictureInfo picInfo = new PictureInfo();
        picInfo.setPictureType(PictureInfo.PIC_TYPE_EFFECT);
        picInfo.setCameraModeIndex(getCameraModeIndex());
        final String effectAlias = getSubEffect();
        picInfo.setEffectAlias(effectAlias);
        picInfo.setEffectAppendix(EffectFactory.getEffectAppend(effectAlias, null));
        picInfo.setMakeGPU(true);
        picInfo.setRotation(displayOrientation);
        picInfo.setPicSize(sizeInfo);
        // The EXIF orientation is read from the captured bytes, separately from the display
        // orientation passed in.
        picInfo.setExifRotation(Exif.getOrientation(data));
        picInfo.setPreviewLength(UIContants.getPreviewLength());
        picInfo.setTakenTime(System.currentTimeMillis());
        picInfo.setAddTimeWaterMark(model.getTimeWaterMarkState());
        picInfo.setEffectAppendix(getEffectAppend());
        // A location is attached only when the GPS setting is on and the manager returns a
        // non-null fix; otherwise the picture carries none.
        if (model.getGpsState()) {
            PGLocation local = PGLocationManager.getInstance().getLocation();
            if (local != null)
                picInfo.setLocation(local);
        }
        return picInfo;
    }
}
