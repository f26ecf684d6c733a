/*
 * Hosts the advanced shooting-parameter panel and drives it from event bus messages.
 * Effect-select, scene-select, shutter and explicit hide events close the panel, and a show event
 * reloads its seek bars from the stored preferences first. While the panel's sector is visible,
 * the panel also claims held touches and back-style key presses, closing itself when they are
 * released or pressed. The event handlers, touch callbacks and handleKeyDown use the view without
 * a null check, so they assume onCreateView has run.
 */
package com.renbenix.camera360.camera.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.event.HideParameterAdvanceSetting;
import com.renbenix.camera360.camera.event.OnShutterBtnClickEvent;
import com.renbenix.camera360.camera.event.ShowEffectSelectEvent;
import com.renbenix.camera360.camera.event.ShowParameterAdvanceSetting;
import com.renbenix.camera360.camera.event.ShowSceneSelectEvent;
import com.renbenix.camera360.camera.view.HoldTouchEventView;
import com.renbenix.camera360.camera.view.ParameterAdvanceSettingView;
import com.renbenix.camera360.lib.camera.lib.parameters.PreferenceGroup;

import mineRio.Android.Camera360.R;

/**
 * @ingroup CAM_CAMERA
 * @defgroup CAM_ADVANCESETTING advancedParam
 * *拍照参数高级设置
 * @{
 */
public class ParameterAdvanceSettingFragment extends BaseFragment implements HoldTouchEventView.OnTouchHoldListener {

    /**
     * Fetched once in onCreateView, then used on each show so the seek bars reflect the current
     * preference values.
     */
    private PreferenceGroup mPref;
    private ParameterAdvanceSettingView mParameterAdvanceSettingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParameterAdvanceSettingView = (ParameterAdvanceSettingView) inflater.inflate(R.layout.camera_advance_param, null);
        HoldTouchEventView holdTouchEventView = (HoldTouchEventView) mParameterAdvanceSettingView.findViewById(R.id.param_advance_hold_view);
        // Lets the hold view ask needHoldTouchEvent and call releaseTouchEvent.
        holdTouchEventView.setOnTouchHoldListener(this);
        mPref = PreferenceGroup.get();
        return mParameterAdvanceSettingView;
    }

    /**
     * Null-safe and without animation, so it can be called before the view exists.
     */
    public void hide() {
        if (mParameterAdvanceSettingView != null) {
            mParameterAdvanceSettingView.hideWithNoAnimation();
        }
    }

    public void onEvent(ShowEffectSelectEvent event) {
        // This path is the only one that passes false to hide. Each other close passes true.
        mParameterAdvanceSettingView.hide(false);
    }

    public void onEvent(ShowSceneSelectEvent event) {
        mParameterAdvanceSettingView.hide(true);
    }

    public void onEvent(OnShutterBtnClickEvent event) {
        mParameterAdvanceSettingView.hide(true);
    }

    public void onEvent(HideParameterAdvanceSetting hideParameterAdvanceSetting) {
        // The boolean returned by hide is written back into the event's interrupt field for
        // whoever posted it.
        hideParameterAdvanceSetting.interrupt = mParameterAdvanceSettingView.hide(true);
    }

    public void onEvent(ShowParameterAdvanceSetting event) {
        // Seek bars are reset from preferences before each show, so values changed elsewhere
        // appear.
        mParameterAdvanceSettingView.initSeekBars(mPref);
        mParameterAdvanceSettingView.show();
    }


    @Override
    public boolean needHoldTouchEvent() {
        return mParameterAdvanceSettingView.isSectorVisible();
    }

    @Override
    public void releaseTouchEvent() {
        mParameterAdvanceSettingView.hide(true);
    }

    public boolean handleKeyDown(int keyCode) {
        // Returns false while the fragment is pausing, without touching the panel.
        if (mIsPausing) {
            return false;
        }
        // A key is consumed only when it closes a visible panel. Otherwise it is left for other
        // handlers.
        if (mParameterAdvanceSettingView.isSectorVisible()) {
            mParameterAdvanceSettingView.hide(true);
            return true;
        }
        return false;
    }

    public boolean isShow() {
        boolean ret = false;
        if (mParameterAdvanceSettingView != null) {
            ret = mParameterAdvanceSettingView.isSectorVisible();
        }
        return ret;
    }
}
/**@}*/
