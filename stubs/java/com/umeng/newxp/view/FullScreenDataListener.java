/*
 * Stand-in for the Umeng exchange SDK's FullScreenDataListener (an ad service, not rebuilt here):
 * the first promoters of a full-screen list build it.
 */
package com.umeng.newxp.view;

import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.List;

class FullScreenDataListener implements XpListenersCenter.ExchangeDataRequestListener {
    final FullScreenList list;

    FullScreenDataListener(FullScreenList list) {
        this.list = list;
    }

    @Override
    public void dataReceived(int status, List<Promoter> promoters) {
        if (status == 0 || promoters == null || promoters.isEmpty()) {
            Log.debug(ExchangeConstants.LOG_TAG, "failed to get request data");
            return;
        }
        list.promoters = promoters;
        list.setupListView();
    }
}
