/*
 * Click listener tied to one gallery promoter. A click passes that promoter, the gallery's context
 * and its data service to ExchangeActionHandler.handleAction, along with the fixed arguments 43
 * and false.
 */
package com.umeng.newxp.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeActionHandler;

class GalleryItemClickListener implements OnClickListener {
	private final Promoter promoter;
	final LargeGallery gallery;
	
	GalleryItemClickListener(LargeGallery gallery, Promoter promoter) {
		this.gallery = gallery;
		this.promoter = promoter;
	}

	@Override
	public void onClick(View v) {
		ExchangeActionHandler.handleAction(promoter, gallery.context,
				gallery.dataService, 43, false);
	}
}
