package com.umeng.newxp.view;

import android.view.View;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeActionHandler;
import com.umeng.newxp.controller.PromoterPager;

/**
 * Always runs the built-in action for the promoter at this row position and never checks the
 * adapter's list click listener. It passes true where PromoterCallbackClickListener passes false.
 */
class PromoterClickListener implements View.OnClickListener {

	private final Promoter promoter;
	private final int position;
	final ExchangeAdapterBase host;

	PromoterClickListener(ExchangeAdapterBase adapter, Promoter promoter,
			int position) {
		this.host = adapter;
		this.promoter = promoter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		PromoterPager.PromoterItem item = new PromoterPager.PromoterItem(this.promoter,
				position);
		ExchangeActionHandler.handleAction(item, this.host.context, this.host.dataService,
				this.host.slotIndex, true, position);
	}

}
