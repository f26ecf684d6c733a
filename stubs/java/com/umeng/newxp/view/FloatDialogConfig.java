/*
 * Stand-in for the Umeng exchange SDK's FloatDialogConfig (an ad service, not rebuilt here):
 * whether the float dialog waits for its content, and for which web progress.
 */
package com.umeng.newxp.view;

public class FloatDialogConfig {

    private final boolean mDelay;
    private final int mDelayProgress;

    public FloatDialogConfig(boolean delay, int delayProgress) {
        mDelay = delay;
        mDelayProgress = delayProgress;
    }

    public boolean isDelay() {
        return mDelay;
    }

    public int getDelayProgress() {
        return mDelayProgress;
    }
}
