package com.umeng.newxp.view;

import android.view.View;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeActionHandler;
import com.umeng.newxp.controller.PromoterPager;

/**
 * Routes a list row click in one of two ways. When the adapter has a list click listener, it gets
 * the promoter and nothing else happens. Otherwise the built-in action runs with the row position
 * and the flag set to false.
 */
class PromoterCallbackClickListener implements View.OnClickListener {

	private final Promoter promoter;
	private final int position;
	final ExchangeAdapterBase host;

	PromoterCallbackClickListener(ExchangeAdapterBase adapter,
			Promoter promoter, int position) {
		this.host = adapter;
		this.promoter = promoter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The listener is read at click time, so a setListClickListener call after the row is
		// bound still takes effect.
		if (this.host.listClickListener != null) {
			this.host.listClickListener.click(promoter);
		} else {

			PromoterPager.PromoterItem item = new PromoterPager.PromoterItem(this.promoter,
					position);
			ExchangeActionHandler.handleAction(item, this.host.context, this.host.dataService,
					this.host.slotIndex, false, position);

		}

	}
}
