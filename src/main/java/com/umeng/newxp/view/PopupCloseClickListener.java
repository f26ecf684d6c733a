/*
 * Closes the owning popup on any click; ExchangePopup.close() does all the closing work.
 */
package com.umeng.newxp.view;

import android.view.View;

class PopupCloseClickListener implements View.OnClickListener {
	final ExchangePopup popup;
	
	PopupCloseClickListener(ExchangePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		this.popup.close();
	}

}
