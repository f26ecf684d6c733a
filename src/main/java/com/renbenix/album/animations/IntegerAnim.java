/*
 * An animated int: startAnimateTo sets a target, and each calculate() call moves the current value
 * toward it over 180 ms until it arrives. While disabled, targets are taken at once.
 */
package com.renbenix.album.animations;

import android.view.animation.Interpolator;

/**
 * An int that moves to a target over a short time when enabled, and jumps there at once when
 * not. calculate() advances it and tells whether it still moves.
 */
public class IntegerAnim {
    private static final int DURATION = 180;
    private static final long NOT_RUNNING = -2;
    private static final long START = -1;

    private boolean mEnabled = false;
    private int mCurrent;
    private int mFrom;
    private int mTarget;
    private long mStartTime = NOT_RUNNING;
    private Interpolator mInterpolator;

    public IntegerAnim() {
        this(0);
    }

    public IntegerAnim(int value) {
        mCurrent = mTarget = value;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void startAnimateTo(int target) {
        if (!mEnabled) {
            mCurrent = mTarget = target;
            return;
        }
        // Repeating the current target keeps a running animation from restarting.
        if (target == mTarget) return;
        // Starting from the current value lets a retarget mid-way continue smoothly.
        mFrom = mCurrent;
        mTarget = target;
        mStartTime = START;
    }

    public int get() {
        return mCurrent;
    }

    public int getTarget() {
        return mTarget;
    }

    public boolean calculate(long currentTimeMillis) {
        if (mStartTime == NOT_RUNNING) return false;
        if (mStartTime == START) mStartTime = currentTimeMillis;
        float x = Math.min(1f, (float) (currentTimeMillis - mStartTime) / DURATION);
        if (mInterpolator != null) x = mInterpolator.getInterpolation(x);
        // Linear example: 0 to 100, 90 ms in, x is 0.5, so the value is 50.
        mCurrent = Math.round(mFrom + (mTarget - mFrom) * x);
        // At or past the duration it snaps to the target and stops.
        if (currentTimeMillis - mStartTime >= DURATION) {
            mCurrent = mTarget;
            mStartTime = NOT_RUNNING;
        }
        return mStartTime != NOT_RUNNING;
    }
}
