package com.umeng.newxp.view;

import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.List;

/**
 * Tells the initialization listener how many promoters arrived, counting null as 0, before looking
 * at the status. Status 0 is logged as a failure and dropped. Any other status passes the list to
 * ExchangeAdView.onPromotersReceived, which ignores a null list.
 */
class PromoterListReceiver implements XpListenersCenter.ExchangeDataRequestListener {

	final ExchangeAdView owner;

	PromoterListReceiver(ExchangeAdView owner) {
		this.owner = owner;
	}

	@Override
	public void dataReceived(int status, List<Promoter> promoters) {

		if (owner.dataService.initializeListener != null) {
			owner.dataService.initializeListener.onReceived(promoters == null ? 0
					: promoters.size());
		}
		if (status == 0) {
			Log.debug(ExchangeConstants.LOG_TAG,
					"failed to get request data");
			return;
		}
		owner.onPromotersReceived(promoters);
	}
}
