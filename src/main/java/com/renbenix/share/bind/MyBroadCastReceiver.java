package com.renbenix.share.bind;

import android.content.BroadcastReceiver;

/**
 * Receiver of the cloud bind info fetch's broadcast. It holds the random number of the latest
 * fetch request, so a subclass can ignore the answers to older ones.
 */
public abstract class MyBroadCastReceiver extends BroadcastReceiver {

    protected long curRan;

    public void setRanNum(long ran) {
        curRan = ran;
    }
}
