/*
 * Stand-in for the Umeng exchange SDK's XpReportClient (an ad service, not rebuilt here): reports
 * go to the log under ExchangeConstants.LOG_TAG and nowhere else.
 */
package com.umeng.newxp.net;

import android.content.Context;

import com.umeng.common.Log;
import com.umeng.newxp.common.ExchangeConstants;

public class XpReportClient {

    public interface ReportListener {
        void onReported(boolean success);
    }

    public XpReportClient(Context context) {
    }

    public void sendAsync(ReportRequest request, ReportListener listener) {
        Log.info(ExchangeConstants.LOG_TAG, "report " + request);
        if (listener != null) {
            listener.onReported(true);
        }
    }
}
