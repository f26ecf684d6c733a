/*
 * Stand-in for the Umeng exchange SDK's FlipAnimationListener (an ad service, not rebuilt here):
 * once a text link has flipped out, the hidden view gets the next promoter.
 */
package com.umeng.newxp.view;

import android.view.animation.Animation;

class FlipAnimationListener implements Animation.AnimationListener {
    final PromoterTextFlipper flipper;

    FlipAnimationListener(PromoterTextFlipper flipper) {
        this.flipper = flipper;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        flipper.showNext();
    }
}
