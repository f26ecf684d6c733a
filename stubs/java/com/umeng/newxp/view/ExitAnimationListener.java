/*
 * Stand-in for the Umeng exchange SDK's ExitAnimationListener (an ad service, not rebuilt here):
 * the cloud dialog goes when its exit animation ends.
 */
package com.umeng.newxp.view;

import android.view.animation.Animation;

class ExitAnimationListener implements Animation.AnimationListener {
    final CloudDialog dialog;

    ExitAnimationListener(CloudDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.dismiss();
    }
}
