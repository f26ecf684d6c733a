/*
 * Handles the result of a next-page request for an embedded container page. Incoming promoters are
 * filtered against items already held. If nothing new remains, paging stops: the scroll listener
 * is detached, the spinner hidden, and the footer either removed or turned into a back-to-top
 * control. Otherwise the new promoters go into both the container's item list and the adapter, an
 * impression report is sent, and a DelayedScrollCheck is posted to tidy the footer.
 */
package com.umeng.newxp.view;

import android.os.Handler;
import android.view.View;

import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.common.PromoterUtils;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.net.ReportRequest;
import com.umeng.newxp.net.XpReportClient;
import com.umeng.newxp.resources.LayoutIds;

import java.util.List;

class PageDataListener implements XpListenersCenter.ExchangeDataRequestListener {

    final EmbededContainer.ContainerPage containerHolder;

    PageDataListener(EmbededContainer.ContainerPage containerHolder) {
        this.containerHolder = containerHolder;
    }

    @Override
    public void dataReceived(int error_code, final List<Promoter> promoters) {
        List filteredPromoters = null;
        if (error_code != 0) {
            filteredPromoters = PromoterUtils.filterDuplicates(this.containerHolder.container.items, promoters);
        }
        // A null or empty filtered list means no new promoters, which ends pagination for this
        // page.
        if ((filteredPromoters == null) || (filteredPromoters.size() <= 0)) {
            Log.debug(ExchangeConstants.LOG_TAG, "Failed to request next page.");
            // Detaching the scroll listener means further scrolling no longer reaches it.
            this.containerHolder.container.listView.setOnScrollListener(null);
            this.containerHolder.footerImage.clearAnimation();
            this.containerHolder.footerImage.setVisibility(View.GONE);
            // The footer is removed when there is no text view or the whole list fits on screen;
            // e.g. with count 6, first visible 0 and last visible 5 means removal.
            if ((this.containerHolder.footerText == null)
                    || ((this.containerHolder.container.listView.getFirstVisiblePosition() <= 0)
                    && (this.containerHolder.container.listView.getLastVisiblePosition() >= -1 + this.containerHolder.container.listView
                    .getCount()))) {
                this.containerHolder.container.listView.removeFooterView(this.containerHolder.footerView);
                return;
            }
            // Otherwise the footer becomes a clickable back-to-top control wired to
            // ScrollToHeaderClickListener.
            this.containerHolder.footerText.setText(LayoutIds.getBackToTop(this.containerHolder.container.context));
            this.containerHolder.footerView.setClickable(true);
            this.containerHolder.footerView.setOnClickListener(new ScrollToHeaderClickListener(this));
            return;
        }
        // Items and adapter are updated together, so later duplicate filtering sees these
        // promoters too.
        this.containerHolder.container.items.addAll(filteredPromoters);
        
        this.containerHolder.adapter.addPromoters(filteredPromoters);
        
        // Position is the index of the first new promoter, e.g. 15 items after adding 5 gives 10;
        // the page adds the container's pageOffset to page_index.
        ReportRequest requestBuilder = new ReportRequest.ReportRequestBuilder(
                this.containerHolder.container.context)
                .setAction(0)
                .setTimeConsuming(this.containerHolder.container.dataService.getTimeConsuming())
                .setPosition(this.containerHolder.container.items.size() - filteredPromoters.size())
                .setPage(this.containerHolder.container.dataService.page_index
                        + this.containerHolder.container.pageOffset)
                .setLayoutType(this.containerHolder.container.mType)
                .setPromoters((Promoter[]) filteredPromoters.toArray(new Promoter[0]))
                .setExtra(PromoterUtils.buildReportExtra(this.containerHolder.container.context,
                        this.containerHolder.container.dataService))
                .setSlotId(this.containerHolder.container.dataService.slot_id)
                .setSessionId(this.containerHolder.container.dataService.sessionId).build();

        XpReportClient reportClient = new XpReportClient(
                this.containerHolder.container.context);
        reportClient.sendAsync(requestBuilder, null);
        // Captured now, minus header views, and checked 150 ms later by DelayedScrollCheck through
        // a Handler on the current thread's Looper.
        int lastVisiblePosition = this.containerHolder.container.listView
                .getLastVisiblePosition()
                - this.containerHolder.container.listView.getHeaderViewsCount();

        Handler handler = new Handler();
        handler.postDelayed(new DelayedScrollCheck(this, lastVisiblePosition), 150L);
    }
}
