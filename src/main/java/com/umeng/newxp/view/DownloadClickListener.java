/*
 * Positive-button handler for DownloadDialog. When pressed, it builds a report request from the
 * dialog's context, slot, ad type and promoter, adds the data service's timing, headers, slot id
 * and session id, and hands the request to a PromoterReporter to send.
 */
package com.umeng.newxp.view;

import android.content.DialogInterface;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.RequestUtils;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.net.ExchangeRequest;
import com.umeng.newxp.net.PromoterReporter;

class DownloadClickListener implements DialogInterface.OnClickListener {

    final DownloadDialog dialog;
    private final ExchangeDataService dataService;

    DownloadClickListener(DownloadDialog downloadDialog, ExchangeDataService service) {
        this.dialog = downloadDialog;
        this.dataService = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The builder carries exactly one promoter, the dialog's own, with page fixed at 1 and
        // type 3. It goes to the reporter without build() being called.
        ExchangeRequest.Builder request = new ExchangeRequest.Builder(this.dialog.context)
            .setType(3)
            .setTimeConsuming(dataService.getTimeConsuming())
            .setPosition(this.dialog.slot).setPage(1)
            .setAdType(this.dialog.adType).setPromoters(new Promoter[] { this.dialog.promoter })
            .setHeaders(RequestUtils.build(this.dialog.context, dataService))
            .setSlotId(dataService.slot_id)
            .setSessionId(dataService.sessionId);

        PromoterReporter reporter = new PromoterReporter(this.dialog.context, this.dialog.promoter,
            request);
        reporter.send();
    }
}
