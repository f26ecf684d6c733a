package com.lenovo.tonesdk;

/**
 * Plays a token as a tone sequence so that a nearby client can hear which host to join.
 */
public interface IToneSender {

    public void configure(int toneDuration, int gapDuration);

    public boolean isRunning();

    public void start(String token);

    public void stop();
}
