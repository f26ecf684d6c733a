/*
 * Stand-in for the Umeng exchange SDK's ItemAnimationListener (an ad service, not rebuilt here):
 * an item's picture is hidden again when its animation ends.
 */
package com.umeng.newxp.view;

import android.view.animation.Animation;

class ItemAnimationListener implements Animation.AnimationListener {
    final AnimatedItemView item;

    ItemAnimationListener(AnimatedItemView item) {
        this.item = item;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        item.hideImage();
    }
}
