/*
 * Implements every AnimationListener callback with an empty body, so subclasses override only the
 * callbacks they need.
 */
package com.renbenix.camera360.adapter;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class AnimationAdapter implements AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
