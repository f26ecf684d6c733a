/*
 * Receives exchange data for a GridTemplate, stores a non-empty list in its promoters field and
 * refreshes it.
 */
package com.umeng.newxp.view;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.List;

class GridDataReceiver implements XpListenersCenter.ExchangeDataRequestListener {

    final GridTemplate template;

    GridDataReceiver(GridTemplate ge) {
        template = ge;
    }

    @Override
    public void dataReceived(int placementId, List<Promoter> dataList) {
        // Null or empty results leave the earlier promoters in place, and no refresh happens.
        if (dataList != null && dataList.size() > 0) {
            template.promoters = dataList;
            template.refresh();
        }
    }
}
