/*
 * List controller for an embedded container page that requests the next page when an item within
 * the on-screen range is selected, doing so only while the container's footerShown flag is false.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.resources.LayoutIds;

import java.util.List;

class LoadMoreAdapter extends ExchangeListController {
	final EmbededContainer.ContainerPage containerHolder;

	LoadMoreAdapter(EmbededContainer.ContainerPage containerHolder,
			ListView listView, Context context, int dialogStyle, ExHeader header,
			List promoters, int _mtype, ExchangeDataService dataService) {
		super(listView, context, dialogStyle, header, promoters, _mtype,
				dataService);
		this.containerHolder = containerHolder;
	}

	@Override
	public void onItemSelected(int position) {
		super.onItemSelected(position);

		// Child views on screen minus header views; e.g. 8 children with 1 header gives 7, so
		// positions 0 to 7 pass and 8 or more return early.
		int selectedPosition = this.containerHolder.container.listView
				.getChildCount()
				- this.containerHolder.container.listView
						.getHeaderViewsCount();
		if ((this.containerHolder.container.footerShown)
				|| (position > selectedPosition)) {
			return;
		}
		// Starts the footer spinner and "more" text, requests the page, then sets footerShown so
		// further selections skip this block while it stays true.
		this.containerHolder.footerImage.setVisibility(View.VISIBLE);
		this.containerHolder.footerImage
				.startAnimation(this.containerHolder.container.loadingAnimation);
		this.containerHolder.footerText.setText(LayoutIds
				.getMore(this.containerHolder.container.context));

		this.containerHolder.requestNextPage();
		this.containerHolder.container.footerShown = true;
	}
}
