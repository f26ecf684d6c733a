/*
 * Stand-in for the Umeng exchange SDK's RefreshTask (an ad service, not rebuilt here): the same
 * wait as AutoFlipThread, under the other name its callers use.
 */
package com.umeng.newxp.controller;

public class RefreshTask extends AutoFlipThread {

    public RefreshTask(RefreshTimer.OnTimeupListener listener) {
        super(listener);
    }
}
