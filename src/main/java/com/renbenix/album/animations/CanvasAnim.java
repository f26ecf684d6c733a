package com.renbenix.album.animations;

import android.view.animation.Interpolator;

import com.renbenix.album.opengles.GLESCanvas;

/**
 * A timed animation that changes how the canvas draws. start() arms it; the first calculate()
 * fixes the start time; each later calculate() moves progress from 0 to 1 over the duration and
 * returns whether frames are still needed; apply() puts the current state on the canvas.
 */
public abstract class CanvasAnim {
    private static final long ANIMATION_START = -1;
    private static final long NO_ANIMATION = -2;

    private long mStartTime = NO_ANIMATION;
    private int mDuration;
    private Interpolator mInterpolator;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void start() {
        mStartTime = ANIMATION_START;
    }

    public void setStartTime(long time) {
        mStartTime = time;
    }

    public boolean isActive() {
        return mStartTime != NO_ANIMATION;
    }

    public void forceStop() {
        mStartTime = NO_ANIMATION;
    }

    public boolean calculate(long currentTimeMillis) {
        if (mStartTime == NO_ANIMATION) return false;
        if (mStartTime == ANIMATION_START) mStartTime = currentTimeMillis;
        int elapse = (int) (currentTimeMillis - mStartTime);
        float x = mDuration <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) elapse / mDuration));
        onCalculate(mInterpolator != null ? mInterpolator.getInterpolation(x) : x);
        if (elapse >= mDuration) mStartTime = NO_ANIMATION;
        return mStartTime != NO_ANIMATION;
    }

    /**
     * The flags GLESCanvas.save needs before apply() runs.
     */
    public abstract int getCanvasSaveFlags();

    public abstract void apply(GLESCanvas canvas);

    protected abstract void onCalculate(float progress);
}
