/*
 * Handles clicks on the manager's entry view. It moves any pending items out of the shared list
 * into a private copy and passes that copy to the entry-click handling, or null when nothing was
 * pending. It then calls the manager's optional click listener with the entry view.
 */
package com.umeng.newxp.view;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.List;

class ClearListClickListener implements OnClickListener {
    final ManagerHolder owner;
    private final List pendingList;

    ClearListClickListener(ManagerHolder holder, List list) {
        this.owner = holder;
        pendingList = list;
    }

    @Override
    public void onClick(View v) {
        List copied = new ArrayList();
        if (pendingList != null && pendingList.size() > 0) {
            copied.addAll(pendingList);
            // Clearing the shared list means a repeat click with no new items passes null instead
            // of the same items again.
            pendingList.clear();
        }
        ExchangeUtils.handleEntryClick(owner.manager.context, owner.manager.dataService, copied.isEmpty() ? null : copied, owner.manager.clickAction, owner.manager.clickOption);
        if (owner.manager.clickListener != null)
            owner.manager.clickListener.onClick(owner.manager.entryView);
    }
}
