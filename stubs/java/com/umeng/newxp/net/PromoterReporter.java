/*
 * Stand-in for the Umeng exchange SDK's PromoterReporter (an ad service, not rebuilt here): the
 * same click as PromoterClickHandler's, from an exchange report.
 */
package com.umeng.newxp.net;

import android.content.Context;

import com.umeng.newxp.Promoter;

public class PromoterReporter {

    private final PromoterClickHandler mHandler;

    public PromoterReporter(Context context, Promoter promoter, ExchangeRequest.Builder request) {
        mHandler = new PromoterClickHandler(context, promoter, request.build());
    }

    public void send() {
        mHandler.handle();
    }
}
