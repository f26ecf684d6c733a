/*
 * Click handler that cancels the owning PromoterDialog, taking its cancel path rather than plain
 * dismiss.
 */
package com.umeng.newxp.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final PromoterDialog dialog;

	DismissClickListener(PromoterDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.cancel();
	}
}
