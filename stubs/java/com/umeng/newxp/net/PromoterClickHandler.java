/*
 * Stand-in for the Umeng exchange SDK's PromoterClickHandler (an ad service, not rebuilt here):
 * reports a click on a promoter, then opens the promoter's address (its download) with the
 * system's viewer.
 */
package com.umeng.newxp.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.newxp.Promoter;

public class PromoterClickHandler {

    private final Context mContext;
    private final Promoter mPromoter;
    private final ReportRequest mReport;

    public PromoterClickHandler(Context context, Promoter promoter, ReportRequest.ReportRequestBuilder report) {
        this(context, promoter, report.build());
    }

    PromoterClickHandler(Context context, Promoter promoter, ReportRequest report) {
        mContext = context;
        mPromoter = promoter;
        mReport = report;
    }

    public void handle() {
        new XpReportClient(mContext).sendAsync(mReport, null);
        if (TextUtils.isEmpty(mPromoter.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPromoter.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
