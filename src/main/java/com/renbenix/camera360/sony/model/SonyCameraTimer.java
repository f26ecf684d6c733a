/*
 * Countdown timer driven by a Handler. startTimer resets the count and posts a runnable. Once a
 * second the runnable reports the current value to the listener and then decrements it. When the
 * value drops below 1, it marks the timer stopped and calls onTimerFinished. With a count of 3,
 * the listener gets onTimerDecrement 3, 2 and 1, then onTimerFinished about three seconds after
 * start. stopTimer sets the stopped flag, zeroes the value, removes the pending runnable and calls
 * onTimerStop. The Handler binds to the looper of the thread that constructs the timer.
 */
package com.renbenix.camera360.sony.model;

import android.os.Handler;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SonyCameraTimer {

    private static final String TAG = SonyCameraTimer.class.getSimpleName();

    private static final int DEFAULT_TIME_COUNT = 3;

    private int mTimeCount = DEFAULT_TIME_COUNT;

    private Handler mTimerHandler = new Handler();

    private Runnable mTimerRunnable = null;

    private AtomicBoolean mTimerStopped = new AtomicBoolean(true);

    private AtomicInteger mTimeValue = new AtomicInteger(mTimeCount);

    private CameraTimerListener mCameraTimerListener = null;

    public interface CameraTimerListener {
        void onTimerDecrement(final int value);

        void onTimerFinished();

        void onTimerStart();

        void onTimerStop();
    }

    public SonyCameraTimer() {
    }

    /**
     * Created once and reused, so stopTimer's removeCallbacks matches the same instance that was
     * posted.
     */
    private void initTimerRunnable() {
        if (mTimerRunnable != null) {
            return;
        }
        mTimerRunnable = new Runnable() {

            @Override
            public void run() {
                // A runnable that was already pending when the timer stopped exits here without
                // ticking.
                if (mTimerStopped.get()) {
                    return;
                }
                if (mTimeValue.get() < 1) {
                    setTimerStopped(true);
                    if (mCameraTimerListener != null) {
                        mCameraTimerListener.onTimerFinished();
                    }
                    return;
                }
                GLogger.i(TAG, String.valueOf(mTimeValue.get()));
                String date = TimeUtils.getStringDate(System.currentTimeMillis(), "yyyyMMdd-HH:mm:ss.SSS");
                GLogger.i(TAG, date);
                if (mCameraTimerListener != null) {
                    mCameraTimerListener.onTimerDecrement(mTimeValue.get());
                }
                mTimeValue.decrementAndGet();
                mTimerHandler.postDelayed(mTimerRunnable, 1000);
            }
        };
    }

    private void setTimerStopped(final boolean value) {
        mTimerStopped.set(value);
    }

    public boolean isTimerRunning() {
        if (mTimerStopped.get()) {
            return false;
        }
        GLogger.i("isTimerRunning", "timeValue=" + String.valueOf(mTimeValue));
        // True only for values 0 through mTimeCount-1. With a count of 3 it is false right after
        // start (value 3), true at 2, 1 and 0, and false after the finishing tick sets the stopped
        // flag.
        if (mTimeValue.get() < 0 || mTimeValue.get() >= mTimeCount) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Also overwrites the current value, so a running countdown jumps to the new count at once.
     */
    public void setTimerCount(final int count) {
        mTimeValue.set(count);
        mTimeCount = count;
    }

    public void setTimerListener(final CameraTimerListener listener) {
        mCameraTimerListener = listener;
    }

    /**
     * Restarting a running timer only resets the value, so there is still only one pending
     * runnable, and onTimerStart fires only on a fresh start.
     */
    public void startTimer() {
        initTimerRunnable();
        if (mTimerStopped.get()) {
            mTimeValue.set(mTimeCount);
            setTimerStopped(false);
            mTimerHandler.post(mTimerRunnable);
            if (mCameraTimerListener != null) {
                mCameraTimerListener.onTimerStart();
            }
        } else {
            mTimeValue.set(mTimeCount);
        }
    }

    public void stopTimer() {
        setTimerStopped(true);
        mTimeValue.set(0);
        mTimerHandler.removeCallbacks(mTimerRunnable);
        if (mCameraTimerListener != null) {
            mCameraTimerListener.onTimerStop();
        }
    }
}
