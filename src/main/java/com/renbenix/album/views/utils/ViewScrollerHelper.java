package com.renbenix.album.views.utils;

import android.content.Context;
import android.widget.OverScroller;

/**
 * The scroll position of a GL view along one axis, with flings that run on an OverScroller and
 * are stepped from the render loop (advanceAnimation).
 */
public class ViewScrollerHelper {
    private final OverScroller mScroller;
    private boolean mOverflingEnabled;

    public ViewScrollerHelper(Context context) {
        mScroller = new OverScroller(context);
    }

    public void setOverfling(boolean enabled) {
        mOverflingEnabled = enabled;
    }

    /**
     * Steps a running fling to the time; false when nothing moves any more.
     */
    public boolean advanceAnimation(long currentTimeMillis) {
        return mScroller.computeScrollOffset();
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void forceFinished() {
        mScroller.forceFinished(true);
    }

    public int getPosition() {
        return mScroller.getCurrX();
    }

    public float getCurrVelocity() {
        return mScroller.getCurrVelocity();
    }

    public void setPosition(int position) {
        mScroller.startScroll(position, 0, 0, 0, 0);
        mScroller.abortAnimation();
    }

    public void fling(int velocity, int min, int max) {
        int currX = getPosition();
        mScroller.fling(currX, 0, velocity, 0, min, max, 0, 0,
                mOverflingEnabled ? 100 : 0, 0);
    }

    /**
     * Moves by distance, kept within [min, max]; gives the new position.
     */
    public int startScroll(int distance, int min, int max) {
        int currPosition = mScroller.getCurrX();
        int finalPosition = Math.max(min, Math.min(max, currPosition + distance));
        mScroller.startScroll(currPosition, 0, finalPosition - currPosition, 0, 0);
        mScroller.abortAnimation();
        return finalPosition;
    }
}
