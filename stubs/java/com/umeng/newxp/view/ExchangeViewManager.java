/*
 * Stand-in for the Umeng exchange SDK's ExchangeViewManager (an ad service, not rebuilt here): puts
 * the promoters of a data service into the app's views. addView(parent, listView) fills the list
 * through an EmbededContainer.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

    final Context context;
    final ExchangeDataService dataService;
    /** What a tap on the entry view opens, handed to ExchangeUtils.handleEntryClick. */
    int clickAction;
    int clickOption;
    View.OnClickListener clickListener;
    View entryView;
    private ViewGroup mParent;

    public ExchangeViewManager(Context context, ExchangeDataService dataService) {
        this.context = context;
        this.dataService = dataService;
    }

    public void addView(ViewGroup parent, ListView listView) {
        mParent = parent;
        new EmbededContainer(context, dataService, parent, listView).load();
    }

    /** Milliseconds between two flips of the flipping exchange views. */
    public void setLoopInterval(int millis) {
        ExchangeConstants.REFRESH_INTERVAL = millis;
    }

    void hideBanner() {
        if (mParent != null) {
            mParent.setVisibility(View.GONE);
        }
    }
}
