/*
 * Entry-view click handler that runs the manager's entry-click handling with a null list, then
 * calls the manager's optional click listener with the entry view.
 */
package com.umeng.newxp.view;

import android.view.View;
import android.view.View.OnClickListener;

class ManagerClickListener implements OnClickListener {
    final ExchangeViewManager manager;

    ManagerClickListener(ExchangeViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        ExchangeUtils.handleEntryClick(manager.context, manager.dataService, null, manager.clickAction, manager.clickOption);
        if (manager.clickListener != null)
            manager.clickListener.onClick(manager.entryView);
    }
}
