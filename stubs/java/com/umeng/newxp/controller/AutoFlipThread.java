/*
 * Stand-in for the Umeng exchange SDK's AutoFlipThread (an ad service, not rebuilt here): waits one
 * flip interval (ExchangeConstants.REFRESH_INTERVAL) and then calls the listener's timeup on the
 * main thread; an interrupt while waiting cancels it.
 */
package com.umeng.newxp.controller;

import android.os.Handler;
import android.os.Looper;

import com.umeng.newxp.common.ExchangeConstants;

public class AutoFlipThread extends Thread {

    private final FlipScheduler.TimeupListener mListener;

    public AutoFlipThread(FlipScheduler.TimeupListener listener) {
        super("xp-flip");
        setDaemon(true);
        mListener = listener;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(ExchangeConstants.REFRESH_INTERVAL);
        } catch (InterruptedException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.timeup();
            }
        });
    }
}
