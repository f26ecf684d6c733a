/*
 * Draws a ring of colored circles around the view center and animates them between an open and a
 * closed state. A Scroller carries two values at once: X is each circle's offset along its rotated
 * axis and Y is the ring's rotation in degrees. open and close start a linear scroll over
 * ANIM_TIME and store the end values in the stillness fields. onDraw reads the scroller, falls
 * back to those end values once it is finished, and keeps invalidating until the animation is
 * done. onMeasure must run first, because it sets the start and end offsets that both animations
 * use.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import mineRio.Android.Camera360.R;

public class AnimCircleView extends View {

    private float mCircleRadius = 20;
    private final int mCircleCount;  // 圆圈数量
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private int mPadding = 3;
    /**
     * The array length sets the circle count, and each circle takes the color at its own index.
     */
    private static final int[] COLORS = new int[] {-648128823, -648102175, -644948416, -637738710, -639021215};
    private int mEndX; // 完全收起时, 圆圈的圆心x坐标
    private int mStartX;
    private int mStartDegree = 0; //最开始的角度
    /**
     * -1 means not set yet, and the first onDraw replaces it with mEndX.
     */
    private int mStillnessX = -1; //静止时的x坐标
    private int mStillnessDegree; //静止时的角度
    private Scroller mScroller;
    public static final int ANIM_TIME = 400;
    private float mMoveRate = 2.2f;
    private int mCurrentState;
    public final static int STATE_OPEN = 1;
    public final static int STATE_CLOSE = 0;
    private static final float START_DEGREE_CORRECTION = 89.5f;
    private static final int END_DEGREE = 270;
    private static class BreathInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            return 0;
        }
    }

    public AnimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCircleCount = COLORS.length;
        init();
    }

    /**
     * The canvas has already been rotated and translated, so y is 0 and x is the offset along the
     * circle's axis. onDraw has already called computeScrollOffset, so getCurrX returns this
     * frame's value.
     */
    private void drawCircle(Canvas canvas) {
        if (mScroller == null || mScroller.isFinished()) {

            canvas.drawCircle(mStillnessX, 0, mCircleRadius, mPaint);
        } else {
            canvas.drawCircle(mScroller.getCurrX(), 0, mCircleRadius, mPaint);
        }
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mCircleRadius = getResources().getDimensionPixelSize(R.dimen.anim_circle_radius);
        mPadding = getResources().getDimensionPixelSize(R.dimen.anim_circle_padding);
        mCurrentState = STATE_CLOSE;
        // Starting at END_DEGREE makes the first still frame match the end of a close animation.
        mStillnessDegree = END_DEGREE;
    }

    public void close() {
        if (mCurrentState != STATE_CLOSE) {
            Interpolator it = new LinearInterpolator();
            mCurrentState = STATE_CLOSE;
            mStillnessX = mEndX;
            mStillnessDegree = END_DEGREE;
            mScroller = new Scroller(getContext(), it);
            // Sets the stillness targets before the scroll starts, so drawing lands exactly on
            // them when it finishes. X goes from mStartX to mEndX and the angle from mStartDegree
            // to 270.
            mScroller.startScroll(mStartX, mStartDegree, mEndX - mStartX, END_DEGREE - mStartDegree, ANIM_TIME);
            invalidate();
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStillnessX == -1) {
            mStillnessX = mEndX;
        }
        canvas.save();
        // Rotates around the center: first the fixed correction, then either the animated angle or
        // the still angle.
        canvas.rotate(START_DEGREE_CORRECTION, mWidth / 2f, mHeight / 2f);
        // computeScrollOffset advances the scroller to the current time and returns false once it
        // has finished.
        if (mScroller != null && mScroller.computeScrollOffset()) {
            canvas.rotate(mScroller.getCurrY(), mWidth / 2f, mHeight / 2f);
        } else {
            canvas.rotate(mStillnessDegree, mWidth / 2f, mHeight / 2f);
        }
        for (int i = 0; i < mCircleCount; i++) {
            mPaint.setColor(COLORS[i]);
            canvas.save();
            // Moves the origin to radius plus padding from the left edge, at half height, so the
            // circle's x offset is measured from there.
            canvas.translate(mCircleRadius + mPadding, getMeasuredHeight() / 2f);
            drawCircle(canvas);
            canvas.restore();
            // Rotations add up, so with 5 circles each one sits 72 degrees after the one before
            // it.
            canvas.rotate(360f / mCircleCount, getMeasuredWidth() / 2f, getHeight() / 2f);
        }
        canvas.restore();
        // Requests another frame until the scroll ends, which drives the animation.
        if (mScroller != null && !mScroller.isFinished()) {
            invalidate();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mStartX = mPadding;
        // For example, width 200 and radius 20 give 100 - 20 * 2.2 = 56.
        mEndX = (int) (mWidth / 2f - mCircleRadius * mMoveRate);
    }

    public void open() {

        if (mCurrentState != STATE_OPEN) {
            Interpolator it = new LinearInterpolator();
            mCurrentState = STATE_OPEN;
            mStillnessX = mStartX;
            mStillnessDegree = mStartDegree;
            mScroller = new Scroller(getContext(), it);
            // Reverses the close animation: X goes from mEndX back to mStartX and the angle from
            // 270 down to mStartDegree.
            mScroller.startScroll(mEndX, END_DEGREE, mStartX - mEndX, -END_DEGREE + mStartDegree, ANIM_TIME);
            invalidate();
        }
    }

    public void switchState() {
        if (mCurrentState == STATE_CLOSE) {
            open();
        } else {
            close();
        }
    }
}
