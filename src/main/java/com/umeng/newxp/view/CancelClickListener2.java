/*
 * Click handler that plays the owning dialog's exit animation instead of closing it at once.
 */
package com.umeng.newxp.view;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener {
	final CloudDialog dialog;

	CancelClickListener2(CloudDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.startExitAnimation();
	}
}
