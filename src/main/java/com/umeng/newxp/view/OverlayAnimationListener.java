/*
 * Ties the end of the loading animation to LoadingOverlay.hide, so the overlay removes itself once
 * the animation stops; start and repeat events are ignored.
 */
package com.umeng.newxp.view;

import android.view.animation.Animation;

class OverlayAnimationListener implements Animation.AnimationListener {

    final LoadingOverlay owner;

    OverlayAnimationListener(LoadingOverlay loadingOverlay) {
        owner = loadingOverlay;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.hide();
    }
}
