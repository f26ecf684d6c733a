/*
 * Effect mode, reported as mode index 0. On init it restores the sub-effect stored for effect
 * mode, falling back to the first effect of the first filter type. On destroy it saves the current
 * sub-effect and commits camera preferences.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.util.Log;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;

import java.util.List;

import mineRio.Android.Camera360.R;

public class EffectCameraModel extends ModeCameraModel {
    private static final String TAG = EffectCameraModel.class.getSimpleName();

    public EffectCameraModel(PGCameraBase mCameraCtrl) {
        super(mCameraCtrl);
    }

    @Override
    public int getCameraModeIndex() {
        return 0;
    }

    @Override
    public String getCameraDescribe(Context context) {
        return context.getString(R.string.str_camera_mode_effect);
    }

    @Override
    public void initMode() {
        Log.d(TAG, "initMode");
        // An empty default is passed, so a missing setting comes back null or empty and triggers
        // the fallback below.
        String effect = CameraBusinessSettingModel.instance().getEffectForEffectMode("");
        // The fallback picks filters.get(0) of effectTypes.get(0). If either list is empty, effect
        // keeps its null or empty value and is still passed to setSubEffect.
        if (effect == null || effect.isEmpty()) {
            EffectModel effectModel = EffectModel.getInstance();
            List<EffectType> effectTypes = effectModel.getEffectTypes(Effect.Type.Filter);
            if (effectTypes.size() >0) {
                List<Effect> filters =  effectModel.getEffects(effectTypes.get(0));
                if (filters.size() >0) {
                    effect = filters.get(0).getKey();
                }
            }
        }

        setSubEffect(effect);
    }

    @Override
    public void destroyMode() {
        Log.d(TAG, "destroyMode");
        // saveSubEffect is followed by PGCameraPreferences.commit to persist the stored value.
        saveSubEffect(getSubEffect());
        PGCameraPreferences.get().commit();
    }

}
