/*
 * Stand-in for the Umeng exchange SDK's NextPageListener (an ad service, not rebuilt here): adds a
 * further page to a full-screen list, or, when none came, takes the loading footer away.
 */
package com.umeng.newxp.view;

import android.view.View;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.PromoterUtils;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.List;

class NextPageListener implements XpListenersCenter.ExchangeDataRequestListener {
    final FullScreenList list;

    NextPageListener(FullScreenList list) {
        this.list = list;
    }

    @Override
    public void dataReceived(int status, List<Promoter> promoters) {
        list.loading = false;
        List<Promoter> added = status == 0 ? null : PromoterUtils.filterDuplicates(list.promoters, promoters);
        list.footerImage.clearAnimation();
        if (added == null || added.isEmpty()) {
            list.footerView.setVisibility(View.GONE);
            return;
        }
        list.footerImage.setVisibility(View.GONE);
        list.promoters.addAll(added);
        list.adapter.addPromoters(added);
    }
}
