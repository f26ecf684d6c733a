/*
 * Builds a full-screen, paginated list of promoters with a loading footer. The constructor
 * inflates the layout and footer. If promoters are supplied, it sets up the list at once;
 * otherwise it clears the session id and requests data asynchronously through
 * FullScreenDataListener. setupListView attaches the hidden footer, the adapter and a
 * ScrollListener, then reports the first page. ScrollListener reveals the footer spinner on real
 * scrolling and calls loadNextPage near the end, where the loading flag stops repeat requests
 * while it stays true.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.common.Log;
import com.umeng.common.ResourceHelper;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.common.PromoterUtils;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.net.ReportRequest;
import com.umeng.newxp.net.XpReportClient;
import com.umeng.newxp.resources.AnimationResolver;
import com.umeng.newxp.resources.IdResolver;
import com.umeng.newxp.resources.LayoutResolver;

import java.util.List;

public class FullScreenList {
	public View contentView;
	Context context;
	ListView listView;
	ExchangeDataService dataService;
	/**
	 * Sent as the page value in the first-page report.
	 */
	int pageSize = 5;
	/**
	 * Set by loadNextPage; while true, ScrollListener starts no further page loads.
	 */
	boolean loading;
	TextView footerText;
	ImageView footerImage;
	ExchangeListController adapter;
	Animation footerAnimation;
	View footerView;
	private ExHeader header;
	private XpListenersCenter.AdapterListener adapterListener = null;
	/**
	 * Assigned in the constructor only for a non-empty input list; setupListView reads it for the
	 * adapter and the report.
	 */
	List<Promoter> promoters;

	public FullScreenList(Context context, ExchangeDataService dataService,
			List<Promoter> promoters, ExHeader header) {
		this.context = context;
		this.contentView = View.inflate(
				this.context,
				ResourceHelper.getInstance(this.context).getLayoutId(
						"umeng_xp_full_screen_list_layout"), null);
		this.listView = ((ListView) this.contentView.findViewById(IdResolver.getListViewId(this.context)));

		this.dataService = dataService;
		this.header = header;
		this.loading = false;
		this.footerView = createFooterView();
		this.footerText = ((TextView) this.footerView.findViewById(IdResolver.getFooterTextId(this.context)));
		this.footerImage = ((ImageView) this.footerView.findViewById(IdResolver.getFooterImageId(this.context)));
		this.footerAnimation = AnimationUtils.loadAnimation(this.context,  AnimationResolver.getLoadingAnimation(this.context));
		this.adapterListener = new FullScreenAdapterListener(this);
		// A null or empty list triggers a fresh asynchronous request, with sessionId cleared
		// beforehand.
		if ((promoters != null) && (promoters.size() > 0)) {
			this.promoters = promoters;
			setupListView();
		} else {
			this.dataService.sessionId = "";
			this.dataService.requestDataAsyn(this.context,
					new FullScreenDataListener(this));
		}
	}

	private View createFooterView() {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		return inflater.inflate(LayoutResolver.getFooterLayout(this.context), null);
	}

	final void setupListView() {
		// Timestamps taken before and after setup go into slots 2 and 3 of the data service's
		// timeLine.
		this.dataService.timeLine[2] = System.currentTimeMillis();
		// The footer starts invisible and unclickable; ScrollListener makes it visible on the
		// first scroll that is not fully-visible.
		this.footerView.setVisibility(View.INVISIBLE);
		this.footerView.setClickable(false);
		this.listView.addFooterView(this.footerView);

		// Layout type 7 is passed both to the adapter and to the report below.
		this.adapter = new FullScreenListAdapter(this, this.listView,
				this.context, LayoutResolver.getListItemLayout(this.context), this.header, this.promoters,
				7, this.dataService);

		this.adapter.setAdapterListener(this.adapterListener);

		ListView.OnScrollListener scrollListener = new ScrollListener();
		if (this.listView != null) {
			this.listView.setOnScrollListener(scrollListener);
			// page_index is reset to 0 for the first page; loadNextPage raises it before each
			// further request.
			this.dataService.page_index = 0;
		}
		this.dataService.timeLine[3] = System.currentTimeMillis();

		// Reports action 0 at position 0 for all first-page promoters with the current slot and
		// session, sent asynchronously with no callback.
		ReportRequest requestBuilder = new ReportRequest.ReportRequestBuilder(this.context).setAction(0).setPosition(0)
				.setTimeConsuming(this.dataService.getTimeConsuming())
				.setPage(this.pageSize)
				.setLayoutType(7)
				.setPromoters(this.promoters.toArray(new Promoter[0]))
				.setExtra(PromoterUtils.buildReportExtra(this.context, this.dataService))
				.setSlotId(this.dataService.slot_id)
				.setSessionId(this.dataService.sessionId).build();

		XpReportClient reportClient = new XpReportClient(this.context);
		reportClient.sendAsync(requestBuilder, null);
	}

	public void loadNextPage() {
		// The flag is raised before the request so scroll events arriving meanwhile do not start
		// another load.
		this.loading = true;
		NextPageListener listener = new NextPageListener(this);

		this.dataService.pagination = true;
		// page_index is floored at 1 and then incremented, so the first call after setup goes 0 to
		// 2, and later calls go 2 to 3, 3 to 4.
		if (this.dataService.page_index < 1) {
			this.dataService.page_index = 1;
		}
		this.dataService.page_index = (1 + this.dataService.page_index);

		this.dataService.requestDataAsyn(this.context, listener);
	}

	public class ScrollListener implements AbsListView.OnScrollListener {
		/**
		 * True when the first item is at the top and every item fits on screen; then scroll state
		 * changes neither show the footer nor load more.
		 */
		private boolean fullyVisible = false;

		public ScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// E.g. 4 rows all on screen from index 0 gives visibleItemCount 4 equal to
			// totalItemCount 4, so fullyVisible is true.
			if ((firstVisibleItem == 0)
					&& (visibleItemCount == totalItemCount)) {
				this.fullyVisible = true;
			} else {
				this.fullyVisible = false;
				return;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (this.fullyVisible) {
				return;
			}

			if (FullScreenList.this.footerView.getVisibility() != View.VISIBLE) {
				FullScreenList.this.footerImage.setVisibility(View.VISIBLE);
				FullScreenList.this.footerImage
						.startAnimation(FullScreenList.this.footerAnimation);
				FullScreenList.this.footerView.setVisibility(View.VISIBLE);
				FullScreenList.this.footerView.setClickable(false);
			}

			// Loads when the last visible position is within 2 of getCount, the list is idle
			// (state 0) and nothing is loading; e.g. with count 12, last visible 10 qualifies and
			// 9 does not.
			int limitPosition = FullScreenList.this.listView.getCount();
			if ((Math.abs(FullScreenList.this.listView
					.getLastVisiblePosition() - limitPosition) <= 2)
					&& (scrollState == 0) && !FullScreenList.this.loading) {
				Log.debug(ExchangeConstants.LOG_TAG, "requesting next page...");
				FullScreenList.this.loadNextPage();
			}
		}
	}
}
