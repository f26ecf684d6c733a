/*
 * Camera mode controller whose main action opens effect selection. Shutter and camera-switch
 * callbacks do nothing. The function button posts a ShowEffectSelectEvent carrying the current
 * sub-effect's type key and the bottom menu view, then hides that menu. Its icon is set to the
 * colored variant on start and then chosen from the render-enable setting on each resume.
 */
package com.renbenix.camera360.camera.controller;

import android.view.View;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.ShowEffectSelectEvent;
import com.renbenix.camera360.camera.model.ModeCameraModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class ColorShiftCamera extends ModeCameraController{

    public ColorShiftCamera(ModeCameraModel pModel) {
        super(pModel);
    }

    @Override
    public void onShutter() {
    }

    @Override
    public void onSwitchCamera(boolean isChangeSuccess) {
    }

    @Override
    public void onModeFunctionClick() {
        // The sub-effect key is mapped to its effect type; an unknown key yields a null type, sent
        // as an empty string.
        String key = mModeCameraModel.getSubEffect();
        EffectType type = EffectModel.getInstance().getEffectTypeByEffectKey(key);
        String sEffData = (type == null) ? "" : type.getKey();
        PGEventBus.getInstance().post(new ShowEffectSelectEvent(
                    ColorShiftCamera.this.getClass().getSimpleName(),
                    sEffData,
                    mHolder.mCameraBottomMenuView,
                    mHolder.root.getContext().getClass().getSimpleName()));
            // Hidden only after posting, and the same view travels in the event for whichever
            // handler receives it.
            mHolder.mCameraBottomMenuView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFunctionBtn();
    }

    @Override
    public void onStart(PGCameraFragment.ViewHolder pHolder, PGCameraFragment pFragment) {
        super.onStart(pHolder, pFragment);
        GLogger.i("log", "color tilf start .");
        // Always sets the colored icon here; onResume then swaps in the plain icon when rendering
        // is disabled.
        mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_with_color);
    }

    private void updateFunctionBtn() {
        //修改功能图
        final boolean enable = CameraBusinessSettingModel.instance().isRenderEnable();
        if (!enable) {
            mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_without_color);
        } else {
            mHolder.mCameraBottomMenuView.setFunctionBtn(R.drawable.btn_effect_select_with_color);
        }
    }
}
