/*
 * Stand-in for the Umeng exchange SDK's ExchangeActionHandler (an ad service, not rebuilt here):
 * what a tap on a promoter does. It reports the click; then a direct tap (the download button)
 * asks to confirm the download (DownloadDialog), any other tap opens the promoter's landing page
 * (LandingWebViewDialog).
 */
package com.umeng.newxp.controller;

import android.content.Context;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ReportInfo;
import com.umeng.newxp.net.ReportRequest;
import com.umeng.newxp.net.XpReportClient;
import com.umeng.newxp.view.DownloadDialog;
import com.umeng.newxp.view.LandingWebViewDialog;

public class ExchangeActionHandler {

    /** The report action of a click (impressions are 0). */
    public static final int ACTION_CLICK = 1;

    public static void handleAction(PromoterPager.PromoterItem item, Context context, ExchangeDataService dataService,
            int layoutType, boolean direct, int position) {
        if (item == null || item.promoter == null) {
            return;
        }
        ReportRequest report = new ReportRequest.Builder(context).setActionType(ACTION_CLICK)
                .setLayoutType(layoutType).setSlotIndex(position)
                .setPromoters(new Promoter[] { item.promoter })
                .setReportInfo(ReportInfo.collect(context, dataService))
                .setSlotId(dataService.slot_id).setTimeConsuming(dataService.getTimeConsuming())
                .setSessionId(dataService.sessionId).build();
        new XpReportClient(context).sendAsync(report, null);
        if (direct) {
            new DownloadDialog(context, item.promoter, layoutType, position, dataService).show();
        } else {
            new LandingWebViewDialog(context, item.promoter).show();
        }
    }

    public static void handleAction(Promoter promoter, Context context, ExchangeDataService dataService,
            int layoutType, boolean direct) {
        handleAction(new PromoterPager.PromoterItem(promoter, 0), context, dataService, layoutType, direct, 0);
    }

    public static void handle(ExchangeDataService dataService, Context context, Promoter promoter,
            int layoutType, boolean direct) {
        handleAction(promoter, context, dataService, layoutType, direct);
    }

    public static void handleItemAction(PromoterPager.PromoterItem item, Context context,
            ExchangeDataService dataService, int layoutType, boolean direct, int position) {
        handleAction(item, context, dataService, layoutType, direct, position);
    }
}
