/*
 * Stand-in for the Umeng exchange SDK's FullScreenAdapterListener (an ad service, not rebuilt
 * here): binding the last row of a full-screen list asks for its next page, one at a time.
 */
package com.umeng.newxp.view;

import android.view.View;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.XpListenersCenter;

class FullScreenAdapterListener implements XpListenersCenter.AdapterListener {
    final FullScreenList list;

    FullScreenAdapterListener(FullScreenList list) {
        this.list = list;
    }

    @Override
    public void onBind(int position, View view, Promoter promoter) {
        if (!list.loading && position == list.adapter.getAdapter().getCount() - 1) {
            list.loading = true;
            list.loadNextPage();
        }
    }
}
