/*
 * When the status is non-zero, stores the processed promoters in the ExchangeUtils holder and
 * calls its notifyLoaded. It then calls the holder's finish listener, if one is set.
 */
package com.umeng.newxp.view;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeHelper;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.List;

/**
 * Exchange data listener that hands received promoters to ExchangeUtils
 * 
 */
class SimpleDataListener implements
		XpListenersCenter.ExchangeDataRequestListener {
	
	final ExchangeUtils holder;
	SimpleDataListener(ExchangeUtils holder) {
		this.holder = holder;
	}

	@Override
	public void dataReceived(int status, List<Promoter> response) {
		// A failed request leaves the holder's promoters unchanged and never calls notifyLoaded or
		// the finish listener.
		if (status == 0) {// failed
			return;
		}
		holder.promoters = ExchangeHelper.processPromoters(null, response);
		holder.notifyLoaded();
		if(holder.finishListener != null){
			holder.finishListener.onFinish();
		}
	}
	
}
