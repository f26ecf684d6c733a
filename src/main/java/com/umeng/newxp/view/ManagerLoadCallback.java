/*
 * Promoter-load callback that attaches the given click listener to the manager's entry view once
 * loading reports promoters. The loaded list is not used, and the image-view and status callbacks
 * do nothing.
 */
package com.umeng.newxp.view;

import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.PromoterLoader;

import java.util.List;

class ManagerLoadCallback implements PromoterLoader.LoadCallback {
    final ExchangeViewManager manager;
    private final OnClickListener clickListener;

    ManagerLoadCallback(ExchangeViewManager manager, OnClickListener listener) {
        this.manager = manager;
        clickListener = listener;
    }

    @Override
    public void onImageView(ImageView imageView) {

    }

    @Override
    public void onLoaded(List<Promoter> promoters) {
        // Until this runs, the entry view has no listener from this callback, so clicks before
        // loading are not handled here.
        manager.entryView.setOnClickListener(clickListener);
    }

    @Override
    public void onStatus(int status) {

    }
}
