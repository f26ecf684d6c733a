/*
 * Stand-in for the Umeng exchange SDK's FullScreenListAdapter (an ad service, not rebuilt here):
 * the rows of a full-screen list, in the exchange list's own row layout.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.widget.ListView;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.List;

class FullScreenListAdapter extends ExchangeListController {
    final FullScreenList list;

    FullScreenListAdapter(FullScreenList list, ListView listView, Context context, int itemLayout, ExHeader header,
            List<Promoter> promoters, int layoutType, ExchangeDataService dataService) {
        super(listView, context, layoutType, header, promoters, layoutType, dataService);
        this.list = list;
    }
}
