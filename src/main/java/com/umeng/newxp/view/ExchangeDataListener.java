/*
 * Receives the promoter data that ExchangeSwitcherView requested asynchronously and stores it on
 * the view. It builds the view only when there is something to show, and starts the refresh cycle
 * only when there is more than one promoter to rotate.
 */
package com.umeng.newxp.view;

import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.PromoterController;
import com.umeng.newxp.controller.RefreshTask;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.List;

class ExchangeDataListener implements XpListenersCenter.ExchangeDataRequestListener {

    final ExchangeSwitcherView owner;

    ExchangeDataListener(ExchangeSwitcherView exchangeSwitcherView) {
        owner = exchangeSwitcherView;
    }

    @Override
    public void dataReceived(int status, List<Promoter> promoters) {

        // A status of 0 logs and returns before the owner's controller and list are touched, so
        // any earlier data stays in place.
        if (status == 0) {
            Log.e(ExchangeConstants.LOG_TAG, "failed to get request data");
            return;
        }

        owner.promoterController = new PromoterController(promoters);
        owner.promoters = promoters;

        // nothing to show if there are no promoters
        if (owner.promoters == null || owner.promoters.size() == 0) {
            return;
        }
        
        owner.initView();
        // For a single promoter no RefreshTask is started here.
        if (promoters.size() > 1) {
            new RefreshTask(owner).start();
        }
    }
}
