/*
 * Stand-in for the Umeng exchange SDK's FlipTimer (an ad service, not rebuilt here): the same
 * callback as FlipScheduler's, under the other name its callers use.
 */
package com.umeng.newxp.controller;

public final class FlipTimer {

    private FlipTimer() {
    }

    public interface TimeupListener extends FlipScheduler.TimeupListener {
    }
}
