/*
 * Reacts to a page change in the gallery's swipe view. It looks up the promoter at the new
 * position and notifies the optional page-changed listener with that promoter and the config's
 * parent view. It then sends an asynchronous report for that single promoter, built from the data
 * service's timing, layout type, slot and session.
 */
package com.umeng.newxp.view;

import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeHelper;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.net.ReportRequest;
import com.umeng.newxp.net.XpReportClient;
import com.umeng.newxp.view.widget.SwipeView;

class GallerySwipeListener implements
		SwipeView.OnItemSelectedListener {
	
	final LargeGallery gallery;
	private final XpListenersCenter.onPageChangedListener listener;
	GallerySwipeListener(LargeGallery gallery,
			XpListenersCenter.onPageChangedListener listener) {
		this.gallery = gallery;
		this.listener = listener;
	}

	@Override
	public void onItemSelected(int last, int current) {
		Log.info(LargeGallery.TAG, "onItemSelected pos=" + current);
		// current must be a valid index into gallery.promoters, otherwise get throws
		// IndexOutOfBoundsException.
		final Promoter p = gallery.promoters.get(current);

		if (listener != null) {
			listener.onPageChanged(current, p, gallery.config
					.getParent());
		}
		ReportRequest imr = new ReportRequest.ReportRequestBuilder(gallery.context)
				.withType(0)
				.withSource(0).withState(3).setTimeConsuming(gallery.dataService.getTimeConsuming())
				.withLayoutType(gallery.dataService.layoutType).withPromoters(new Promoter[]{p})
				.withExtra(ExchangeHelper.getExtra(gallery.context, gallery.dataService))
				.withSlotId(gallery.dataService.slot_id).withSessionId(gallery.dataService.sessionId).build();

		// The report is sent with a null callback, so its outcome is not observed here.
		new XpReportClient(gallery.context).sendAsync(imr, null);
	}

}
