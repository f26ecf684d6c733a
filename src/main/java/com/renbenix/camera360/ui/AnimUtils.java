package com.renbenix.camera360.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations shared by the camera screens.
 */
public final class AnimUtils {

    private static final long MOVE_UP_DURATION = 300;

    private AnimUtils() {
    }

    /**
     * Runs an alpha animation on view from fromAlpha to toAlpha over duration milliseconds.
     */
    public static void fadeOut(View view, float fromAlpha, float toAlpha, long duration,
            Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Slides view up from one view height below its place into its place.
     */
    public static void moveUpToCenter(View view, Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(MOVE_UP_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
