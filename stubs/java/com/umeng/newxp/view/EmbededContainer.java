/*
 * Stand-in for the Umeng exchange SDK's EmbededContainer (an ad service, not rebuilt here): fills
 * the app's own ListView with the promoters of a data service. While the first page loads, a
 * LoadingOverlay spins over the parent; then a ContainerPage puts a footer under the list and the
 * rows in it (LoadMoreAdapter), and the next page is asked for as rows are bound (PageDataListener).
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.CommonKeys;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.common.PromoterUtils;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.net.ReportRequest;
import com.umeng.newxp.net.XpReportClient;
import com.umeng.newxp.resources.AnimationResolver;
import com.umeng.newxp.resources.IdResolver;
import com.umeng.newxp.resources.LayoutResolver;

import java.util.ArrayList;
import java.util.List;

public class EmbededContainer {

    /** The layout type of the embedded list in its reports. */
    static final int TYPE_EMBEDDED = 1;

    final Context context;
    final ExchangeDataService dataService;
    final ListView listView;
    final List<Promoter> items = new ArrayList<Promoter>();
    final Animation loadingAnimation;
    final int mType = TYPE_EMBEDDED;
    /** Added to the data service's page index in the reports. */
    final int pageOffset = 0;
    boolean footerShown = false;
    private final ViewGroup mParent;

    public EmbededContainer(Context context, ExchangeDataService dataService, ViewGroup parent, ListView listView) {
        this.context = context;
        this.dataService = dataService;
        this.listView = listView;
        mParent = parent;
        loadingAnimation = AnimationUtils.loadAnimation(context, AnimationResolver.getLoadingAnimation(context));
    }

    /** Asks for the first page, with the loading overlay over the parent meanwhile. */
    public void load() {
        if (dataService.initializeListener != null) {
            dataService.initializeListener.onStartRequestData(mType);
        }
        LoadingOverlay overlay = new LoadingOverlay(context, mParent);
        overlay.show();
        dataService.page_index = 1;
        dataService.requestDataAsyn(context, new ContainerDataListener(this, overlay));
    }

    void onPromotersReceived(LoadingOverlay overlay, int status, List<Promoter> promoters) {
        overlay.hide();
        if (dataService.initializeListener != null) {
            dataService.initializeListener.onReceived(promoters == null ? 0 : promoters.size());
        }
        if (status == 0 || promoters == null || promoters.isEmpty()) {
            Log.debug(ExchangeConstants.LOG_TAG, "no promoters for the embedded list");
            return;
        }
        dataService.timeLine[2] = System.currentTimeMillis();
        items.addAll(PromoterUtils.filterDuplicates(null, promoters));
        new ContainerPage();
        dataService.timeLine[3] = System.currentTimeMillis();
        ReportRequest report = new ReportRequest.ReportRequestBuilder(context).setAction(0).setPosition(0)
                .setTimeConsuming(dataService.getTimeConsuming()).setPage(dataService.page_index + pageOffset)
                .setLayoutType(mType).setPromoters(items.toArray(new Promoter[0]))
                .setExtra(PromoterUtils.buildReportExtra(context, dataService)).setSlotId(dataService.slot_id)
                .setSessionId(dataService.sessionId).build();
        new XpReportClient(context).sendAsync(report, null);
    }

    /** The list's footer (loading image and text) and its rows. */
    class ContainerPage {
        final EmbededContainer container = EmbededContainer.this;
        final View footerView;
        final TextView footerText;
        final ImageView footerImage;
        final ExchangeListController adapter;

        ContainerPage() {
            footerView = LayoutInflater.from(context).inflate(LayoutResolver.getFooterLayout(context), listView, false);
            footerText = (TextView) footerView.findViewById(IdResolver.getFooterTextId(context));
            footerImage = (ImageView) footerView.findViewById(IdResolver.getFooterImageId(context));
            footerImage.setVisibility(View.GONE);
            footerText.setText(getFooterLabel());
            listView.addFooterView(footerView, null, false);
            adapter = new LoadMoreAdapter(this, listView, context, mType, null, items, mType, dataService);
        }

        void requestNextPage() {
            dataService.pagination = true;
            dataService.page_index++;
            dataService.requestDataAsyn(context, new PageDataListener(this));
        }

        String getFooterLabel() {
            return CommonKeys.viewMoreLabel;
        }
    }
}
