package com.renbenix.camera360.video.util;

import com.renbenix.camera360.sony.model.SonyCameraTimer;

/**
 * The count-down before a timed recording starts: one tick a second from the given count, then
 * onTimerFinished. The counting itself is SonyCameraTimer's.
 */
public class TimerStartHelper {

    /**
     * onTimerStart, onTimerDecrement(count) each second, then onTimerFinished; onTimerStop when
     * it is stopped.
     */
    public interface TimerListener extends SonyCameraTimer.CameraTimerListener {
    }

    private final SonyCameraTimer mTimer = new SonyCameraTimer();

    public void startTimerTake(int count, TimerListener listener) {
        mTimer.setTimerListener(listener);
        mTimer.setTimerCount(count);
        mTimer.startTimer();
    }

    public void stopTimerTake() {
        mTimer.stopTimer();
    }

    public boolean isTimerRunning() {
        return mTimer.isTimerRunning();
    }
}
