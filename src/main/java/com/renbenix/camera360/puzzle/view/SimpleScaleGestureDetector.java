/*
 * Turns two-finger touch events into step-by-step pinch callbacks. When a second pointer goes
 * down, scaling starts and both positions are recorded. Each move reports the ratio of the current
 * finger distance to the last recorded one, plus the midpoint, and then records the new positions.
 * Lifting any finger ends the scale. onTouchEvent returns true only while a scale is active.
 */
package com.renbenix.camera360.puzzle.view;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Description: 简单的ScaleGestureDetector, 与官方不同的是,使用者结束缩放只需要触摸到最后压至屏的触点，无需触摸所有点
 */
public class SimpleScaleGestureDetector {

    private final OnScaleGestureListener mListener;

    /**
     * True from a pointer-down until a pointer-up, up, down or cancel; only while it is true do
     * moves produce onScale.
     */
    private boolean mInScale = false;

    private PointF mLastEventPointer0 = new PointF(); // 上次记录下来的第一个触点
    private PointF mLastEventPointer1 = new PointF(); // 上次记录下来的第二个触点

    public SimpleScaleGestureDetector(OnScaleGestureListener listener) {
        mListener = listener;
    }

    private float distance(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float distance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Only pointers 0 and 1 are read; any further fingers are ignored when computing distance and
     * midpoint.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // These reset the state; only a cancel during an active scale calls onScaleEnd.
                if (mInScale && event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    mListener.onScaleEnd();
                }
                mInScale = false;
                break;
            // Each additional pointer going down records pointers 0 and 1 again and calls
            // onScaleBegin again.
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastEventPointer0.set(event.getX(0), event.getY(0));
                mLastEventPointer1.set(event.getX(1), event.getY(1));
                mInScale = true;
                mListener.onScaleBegin();
                break;
            case MotionEvent.ACTION_POINTER_UP: // 有手指离开屏幕
                mLastEventPointer0.set(0, 0);
                mLastEventPointer1.set(0, 0);
                mInScale = false;
                mListener.onScaleEnd();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInScale) {
                    // Measures against the last move, not the gesture start, so each factor is
                    // relative to the previous move. Multiplying the factors gives the total
                    // scale.
                    float lastDistance = distance(mLastEventPointer0, mLastEventPointer1);
                    float currentDistance = distance(event);
                    // Example: a last distance of 200 and a current distance of 220 give a factor
                    // of 1.1.
                    float scale = currentDistance / lastDistance;
                    float cx = (event.getX(1) + event.getX(0)) / 2f;
                    float cy = (event.getY(1) + event.getY(0)) / 2f;
                    mListener.onScale(scale, cx, cy);
                    mLastEventPointer0.set(event.getX(0), event.getY(0));
                    mLastEventPointer1.set(event.getX(1), event.getY(1));
                }
                break;
        }
        if (mInScale) {
            return true;
        } else {
            return false;
        }
    }

    public interface OnScaleGestureListener {
        public void onScale(float scaleFactor, float focusX, float focusY);

        public void onScaleBegin();

        public void onScaleEnd();
    }

}
