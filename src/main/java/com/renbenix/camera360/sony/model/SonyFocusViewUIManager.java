/*
 * Positions and animates the tap-to-focus indicator, a RotateLayout that holds a
 * FocusIndicatorView. initFocusView looks both views up and must run before setFocusArea, which
 * has no null check. showFocusStart loads a scale animation and registers this object as the
 * indicator view's draw-done callback. drawFocusViewDone then plays that animation on the layout,
 * and when it ends the listener plays a short 0.6 to 0.7 scale that stays applied. setFocusArea
 * and resetFocus switch the layout between margin placement at a touch point and centring in its
 * parent.
 */
package com.renbenix.camera360.sony.model;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.camera.focus.FocusIndicatorView;
import com.renbenix.camera360.lib.ui.RotateLayout;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import mineRio.Android.Camera360.R;

/**
 * Track the status of the focus indicator
 */
public class SonyFocusViewUIManager implements FocusIndicatorView.DrawFocusViewDoneListener {
    /**
     * The focus indicator view.
     */
    private RotateLayout mFocusAreaIndicator;
    /**
     * Found inside mFocusAreaIndicator; the show and clear calls go through it and are skipped
     * while it is null.
     */
    private FocusIndicatorView mFocusIndicatorView;

    /** Call from Focus Done */
    @Override
    public void drawFocusViewDone() {
        GLogger.i(TAG, "start focus view animation");
        // mAnimation is null until showFocusStart has run, and the hasStarted check keeps a
        // repeated callback from restarting an animation already under way.
        if (mAnimation != null && !mAnimation.hasStarted()) {
            mAnimation.setAnimationListener(animationListener);
            mFocusAreaIndicator.startAnimation(mAnimation);
        }
    }

    /* Set the animation listener: to play Focus Box Down animation */
    AnimationListener animationListener = new AnimationAdapter() {
        // Chained after the first animation, so the indicator ends at 0.7 scale instead of where
        // the loaded animation left it.
        @Override
        public void onAnimationEnd(Animation animation) {
            // At the end
            Animation animationNext = new ScaleAnimation(0.6f, 0.7f, // Start and end values for the X axis scaling
                    0.6f, 0.7f, // Start and end values for the Y axis scaling
                    mFocusAreaIndicator.getWidth() / 2, // Pivot point of X scaling
                    mFocusAreaIndicator.getHeight() / 2); // Pivot point of Y scaling
            // The pivots are absolute pixels at the layout's centre, e.g. a 120x120 layout pivots
            // on (60, 60); fill-after keeps the last frame once the 100 ms run ends.
            animationNext.setDuration(100L);
            animationNext.setFillEnabled(true);
            animationNext.setFillAfter(true);

            // Start animating the image
            mFocusAreaIndicator.startAnimation(animationNext);

        }
    };
    /**
     * Replaced by each showFocusStart call.
     */
    private Animation mAnimation;
    private static final String TAG = SonyFocusViewUIManager.class.getName();

    public void clearFocus() {
        if (mFocusIndicatorView != null) {
            mFocusIndicatorView.clear();
        }
    }

    public void initFocusView(View rootView) {
        if (mFocusAreaIndicator == null) {
            // Lookups happen only while a field is null, so later calls with another root keep the
            // first views found.
            mFocusAreaIndicator = (RotateLayout) rootView.findViewById(R.id.focus_indicator_rotate_layout);
        }
        if (mFocusIndicatorView == null) {
            mFocusIndicatorView = (FocusIndicatorView) mFocusAreaIndicator.findViewById(R.id.focus_indicator);
        }
    }

    public void resetFocus() {
        if (mFocusAreaIndicator != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFocusAreaIndicator.getLayoutParams();
            // Restores centring and zeroes the margins, undoing the placement done by
            // setFocusArea.
            params.getRules()[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE;
            params.setMargins(0, 0, 0, 0);
            mFocusAreaIndicator.requestLayout();
        }
    }

    public void setFocusArea(int touchX, int touchY, int pwidth, int pheight) {
        // Place the indicator centered on the touch point, kept within the preview
        int fwidth = mFocusIndicatorView.getWidth();
        int fheight = mFocusIndicatorView.getHeight();

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusAreaIndicator.getLayoutParams();
        // The left and top margins put the indicator's centre on the touch point, clamped between
        // minus half its size and the preview size; e.g. with fwidth 100, touchX 500 gives 450 and
        // touchX 0 gives -50.
        p.setMargins(Util.clamp(touchX - fwidth / 2, -fwidth / 2, pwidth),
                Util.clamp(touchY - fheight / 2, -fheight / 2, pheight), 0, 0);
        // Dropping the centring rule lets the margins above take effect.
        p.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;
        mFocusAreaIndicator.requestLayout();
    }

    public void showFocusFail(boolean hasAutoFocus) {
        if (mFocusIndicatorView != null) {
            mFocusIndicatorView.showFail(hasAutoFocus);
        }
    }

    public void showFocusStart(Context context) {
        if (context == null || mFocusIndicatorView == null) {
            return;
        }
        // Removes any animation left from the previous focus, including a scale held by
        // fill-after.
        mFocusAreaIndicator.clearAnimation();
        // Current Up animation
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.blow_up_scale_down);
        mAnimation.setFillEnabled(true);
        mAnimation.setFillAfter(true);
        // Registering here is how drawFocusViewDone is reached to run mAnimation.
        mFocusIndicatorView.setDrawFocusViewDoneCallback(this);
        mFocusIndicatorView.showStart();
    }

    public void showFocusSuccess(boolean isContinuousFocus) {
        if (mFocusIndicatorView != null) {
            mFocusIndicatorView.showSuccess(isContinuousFocus);
        }
    }

    /**
     * Returns (0, 0) before initFocusView has found the layout, and also while the layout is
     * unmeasured.
     */
    public Point getFocusSize() {
        Point point = new Point();
        if (mFocusAreaIndicator != null) {
            point.x = mFocusAreaIndicator.getWidth();
            point.y = mFocusAreaIndicator.getHeight();
        }
        return point;
    }

    public void setFocusSize(int squareW, int squareH) {
    }

}
