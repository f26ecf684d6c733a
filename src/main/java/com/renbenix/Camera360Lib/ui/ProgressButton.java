/*
 * A text button that paints a bottom-up progress fill behind its text, with the fill height taken
 * from a 0–100 progress value. Callers set the two colors, then call setProgress, which clamps the
 * value and jumps straight to it. The private increaseProgress instead starts a linear Scroller
 * from the currently drawn value to the target. draw reads the Scroller on each frame and
 * invalidates again until the Scroller finishes. It then snaps the drawn value to the target, so
 * mProgress and mDrawProgress agree once no animation is running.
 */
package com.renbenix.Camera360Lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class ProgressButton extends TextView {

    private static long MIN_ANIM_TIME = 1000L;

    // progress start background color
    private int mProgressBackgroundColor;
    // progress color
    private int mProgressColor;
    // progress target
    private int mProgress;
    // progress current
    private int mDrawProgress;

    private Paint mPaint;

    private Scroller mScroller;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        this.setGravity(Gravity.CENTER);
    }

    /**
     * Fills the whole view with the background color, then covers the bottom mDrawProgress percent
     * with the progress color; e.g. height 200 and progress 25 give top 150, so the lowest 50 px
     * are filled.
     */
    private void doDraw(Canvas canvas) {
        mPaint.setColor(mProgressBackgroundColor);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);

        mPaint.setColor(mProgressColor);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int top = (int) (height - mDrawProgress/100f * height);
        canvas.drawRect(0, top, width, height, mPaint);
    }

    // 根据进度值,和当前实际绘制进度值之差算出动画所用时间
    private void increaseProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        if (mProgress != progress) {
            mProgress = progress;
            mScroller = new Scroller(getContext(), new LinearInterpolator());
            int deltaY = mProgress - mDrawProgress;
            int duration = (int) (deltaY/100f*MIN_ANIM_TIME);
            mScroller.startScroll(mDrawProgress, 0, deltaY, 0, duration);
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // computeScrollOffset advances the Scroller to the current time; invalidate requests the
        // next frame so the fill keeps moving until the Scroller reports it has finished.
        if (mScroller != null && mScroller.computeScrollOffset()) {
            mDrawProgress = mScroller.getCurrX();
            doDraw(canvas);
            invalidate();
        } else {
            mDrawProgress = mProgress;
            doDraw(canvas);
        }
        // The base class draws the text last, so it stays visible on top of both rectangles.
        super.draw(canvas);
    }

    /**
     * Clamps to 0–100 and sets both the target and the drawn value, so the change appears on the
     * next draw without animation.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        if (progress != mProgress) {
            mProgress = progress;
            mDrawProgress = mProgress;
            invalidate();
        }
    }

    /**
     * Takes effect on the next draw, because no invalidate is issued here.
     */
    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
    }
}
