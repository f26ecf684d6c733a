/*
 * Click listener that cancels the LandingWebViewDialog it was built with whenever the view it is
 * set on is clicked.
 */
package com.umeng.newxp.view;

import android.view.View;
import android.view.View.OnClickListener;

class DialogCancelClickListener implements OnClickListener {
	final LandingWebViewDialog dialog;
	DialogCancelClickListener(LandingWebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
