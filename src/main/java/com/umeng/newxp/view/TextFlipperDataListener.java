/*
 * Forwards a successful promoter list to the text flipper's onDataReceived, where filtering and
 * view building happen.
 */
package com.umeng.newxp.view;

import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.List;

/**
 * Exchange data listener for the text flipper
 * 
 */
class TextFlipperDataListener implements
		XpListenersCenter.ExchangeDataRequestListener {
	
	final PromoterTextFlipper textFlipper;
	TextFlipperDataListener(PromoterTextFlipper imageFlipper) {
		this.textFlipper = imageFlipper;
	}
	
	@Override
	public void dataReceived(int status, List<Promoter> response) {
		// On failure the flipper receives nothing and builds no views; only a debug line is
		// logged.
		if (status == 0) {// failed
			Log.debug(ExchangeConstants.LOG_TAG, "failed to get request data");
		}else{
			textFlipper.onDataReceived(response);
		}
	}
}
