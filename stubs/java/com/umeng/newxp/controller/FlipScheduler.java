/*
 * Stand-in for the Umeng exchange SDK's FlipScheduler (an ad service, not rebuilt here): what
 * AutoFlipThread calls when a flip interval is over.
 */
package com.umeng.newxp.controller;

public final class FlipScheduler {

    private FlipScheduler() {
    }

    public interface TimeupListener {
        void timeup();
    }
}
