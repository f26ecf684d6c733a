/*
 * Styles the effect detail install button for each state: a selector drawable when uninstalled or
 * installed and a flat color while installing. It runs from DetailInstallButton.setState before
 * the child flip.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class EffectDetailInstallButton extends DetailInstallButton {
    public EffectDetailInstallButton(Context context) {
        super(context);
    }

    public EffectDetailInstallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onStateChange(int state) {
        switch (state) {
            case STATE_UNINSTALLED:
                setBackgroundResource(R.drawable.detail_install_btn_uninstalled_selector);
                break;

            case STATE_INSTALLED:
                setBackgroundResource(R.drawable.detail_install_btn_open_selector);
                break;

            // getColor resolves the resource to a color int, so the installing state gets one
            // plain color instead of a state selector.
            case STATE_INSTALLING:
                setBackgroundColor(getResources().getColor(R.color.camera_install_background));
                break;

            default:
                GLogger.w("", "Invalid state:" + state);
                break;
        }
    }
}
