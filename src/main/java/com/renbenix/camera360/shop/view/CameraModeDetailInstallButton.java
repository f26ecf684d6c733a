/*
 * Gives the detail-page install button a background for each state: selector drawables when
 * uninstalled or installed, and a flat color while installing. DetailInstallButton.setState calls
 * it before flipping the displayed child.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class CameraModeDetailInstallButton extends DetailInstallButton {
    public CameraModeDetailInstallButton(Context context) {
        super(context);
    }

    public CameraModeDetailInstallButton(Context context, AttributeSet attrs) {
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

            case STATE_INSTALLING:
                setBackgroundColor(getResources().getColor(R.color.camera_install_background));
                break;

            // STATE_FAILED reaches this branch only through a direct call, because setState never
            // forwards it.
            default:
                GLogger.w("", "Invalid state:" + state);
                break;
        }
    }
}
