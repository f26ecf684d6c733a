/*
 * A full-size overlay that holds at most one child and dims the area around it. show slides the
 * child up from below while a Scroller fades a black background from alpha 0 to MAX_ALPHA. hide
 * slides the child down and fades the alpha back to 0, then goes INVISIBLE. computeScroll turns
 * the Scroller's current x into the background's alpha on each frame. The child's bounds are
 * cached at layout, and a touch that starts and ends outside them hides the overlay and notifies
 * the cancel listener.
 */
package com.renbenix.camera360.login.view;

import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 变暗显示的FrameLayout
 */
public class DimFrameLayout extends FrameLayout {


    /**
     * The fade runs the scroller's x over 0..MAX_ALPHA, for ANIMATION_DURATION ms.
     */
    private static final int MAX_ALPHA = 128;
    /**
     * This duration is shared by the child's slide animation and the background fade, so both
     * finish together.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Black with alpha 0x80, which equals MAX_ALPHA, so the instant show path matches the end of
     * the animated fade.
     */
    private int mBackgroundColor = 0;
    private OnCancelListener mOnCancelListener;
    /**
     * Holds the child's bounds in this layout's coordinates, refreshed in onLayout and used by
     * both touch methods.
     */
    private Rect mTemp = new Rect();
    private Interpolator mAnimationInterpolator;
    private Scroller mScroller;

    private void initView(Context context) {
        mBackgroundColor = 0x80000000;
        mAnimationInterpolator = new LinearInterpolator();
        mScroller = new Scroller(context, mAnimationInterpolator);
    }

    public DimFrameLayout(Context context) {
        super(context);
        initView(context);
    }

    public DimFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void addView(View child) {
        // Each addView overload throws once a child exists, so getChildAt(0) is always the only
        // child.
        if (getChildCount() > 0) {
            throw new IllegalStateException("DimFrameLayout can host only one direct child");
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("DimFrameLayout can host only one direct child");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("DimFrameLayout can host only one direct child");
        }
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("DimFrameLayout can host only one direct child");
        }
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("DimFrameLayout can host only one direct child");
        }
        super.addView(child, params);
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, its x becomes the alpha byte of black. For example, x 64
        // gives 64 << 24 = 0x40000000. postInvalidate triggers another draw, which calls
        // computeScroll again until the fade ends.
        if (mScroller.computeScrollOffset()) {
            setBackgroundColor(mScroller.getCurrX() << 24);
            postInvalidate();
        }
    }

    /**
     * 隐藏
     */
    public void hide(boolean animated) {
        // Calling hide when the overlay is already INVISIBLE does nothing, so repeated calls do
        // not restart the animation.
        if (getVisibility() == INVISIBLE) return;

        if (animated) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // Moves the child from its place down by its own height, out of view at the
                // bottom.
                TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                        0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, child.getHeight());
                anim.setDuration(ANIMATION_DURATION);
                anim.setInterpolator(mAnimationInterpolator);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility changes only when the slide finishes, so the fade stays
                        // visible for its full length.
                        setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                child.startAnimation(anim);
                // Runs x from 128 down to 0 over the duration, fading the dim out.
                mScroller.startScroll(MAX_ALPHA, 0, -MAX_ALPHA, 0, ANIMATION_DURATION);
            } else {
                super.setVisibility(INVISIBLE);
                // Without a child or animation, the dim is removed at once instead of fading.
                setBackgroundDrawable(null);

            }
        } else {
            super.setVisibility(INVISIBLE);
            setBackgroundDrawable(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // Touches inside the child are left for the child. Touches outside are intercepted, so
        // this view's onTouchEvent receives them.
        if (mTemp.contains(x, y)) {
            return false;
        }

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            mTemp.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Coordinates are relative to this view, matching mTemp's frame.
        boolean outsideOfChild = !mTemp.contains(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // A tap that lands while a fade is still running is ignored. The listener gets
                // null because no dialog is involved.
                if (outsideOfChild && mScroller.isFinished()) {
                    hide(true);
                    if (mOnCancelListener != null) {
                        mOnCancelListener.onCancel(null);
                    }
                }

                break;
        }
        // Returning true for an outside touch keeps the gesture here, so the following ACTION_UP
        // reaches this method.
        return outsideOfChild;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }


    /**
     * 显示
     */
    public void show(boolean animated) {
        if (getVisibility() == VISIBLE) return;

        // The overlay is made visible before the animation starts, so the child and the fade are
        // drawn from the first frame.
        super.setVisibility(VISIBLE);
        if (animated) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                        0, Animation.ABSOLUTE, child.getHeight(), Animation.ABSOLUTE, 0);
                anim.setDuration(ANIMATION_DURATION);
                anim.setInterpolator(mAnimationInterpolator);
                child.startAnimation(anim);
                // Runs x from 0 to 128, fading the dim in to match mBackgroundColor.
                mScroller.startScroll(0, 0, MAX_ALPHA, 0, ANIMATION_DURATION);
            } else {
                setBackgroundColor(mBackgroundColor);
            }
        } else {
            setBackgroundColor(mBackgroundColor);
        }
    }
}
