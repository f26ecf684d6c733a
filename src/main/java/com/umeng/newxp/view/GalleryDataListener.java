/*
 * Receives the outcome of the gallery's exchange-data request and routes it back to the gallery. A
 * status of 0 triggers the gallery's load-failed notification; any other status hands the promoter
 * list to applyPromoters.
 */
package com.umeng.newxp.view;

import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.List;

/**
 * Exchange data listener for the large gallery
 * 
 */
class GalleryDataListener implements XpListenersCenter.ExchangeDataRequestListener {
	
	final LargeGallery gallery;
	GalleryDataListener(LargeGallery gallery){
		this.gallery = gallery;
	}
	
	@Override
	public void dataReceived(int status, List<Promoter> response) {
		if (status == 0) {// failed
			Log.debug(ExchangeConstants.LOG_TAG, "failed to get request data");
			gallery.notifyLoadFailed();
		}else{
			gallery.applyPromoters(response);
		}
	}
}
