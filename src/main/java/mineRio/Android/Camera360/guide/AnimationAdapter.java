/*
 * Empty implementation of Animation.AnimationListener, so a subclass can override only the
 * callbacks it needs and ignore the rest.
 */
package mineRio.Android.Camera360.guide;

import android.view.animation.Animation;

public class AnimationAdapter implements Animation.AnimationListener {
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
