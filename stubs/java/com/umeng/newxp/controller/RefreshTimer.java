/*
 * Stand-in for the Umeng exchange SDK's RefreshTimer (an ad service, not rebuilt here): the same
 * callback as FlipScheduler's, under the other name its callers use.
 */
package com.umeng.newxp.controller;

public final class RefreshTimer {

    private RefreshTimer() {
    }

    public interface OnTimeupListener extends FlipScheduler.TimeupListener {
    }
}
