package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import us.renbenix.androidsdk.pgedit.PGEditConstants;

/**
 * The bar with a slider, cancel and confirm that rises over a menu's strip. Its children come from
 * the layout that holds it; subclasses inflate their own in init.
 */
public class PGEditSeekbarLayout extends RelativeLayout {

    public PGEditSeekbarLayout(Context context) {
        super(context);
        init();
    }

    public PGEditSeekbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
    }

    /**
     * Slides the bar up from its bottom edge.
     */
    public void showWithAnimation() {
        TranslateAnimation up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        up.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
        startAnimation(up);
    }

    /**
     * Slides the bar down; the listener hears when it is down (callers hide the bar then).
     */
    public void hideWithAnimation(Animation.AnimationListener listener) {
        TranslateAnimation down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        down.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
        down.setAnimationListener(listener);
        startAnimation(down);
    }
}
