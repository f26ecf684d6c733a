/*
 * Handles a click on the banner by first passing it to any external click listener, then opening
 * the promoter bound to whichever switcher slot is currently on screen.
 */
package com.umeng.newxp.view;

import android.view.View;
import android.view.View.OnClickListener;

class AdClickListener implements OnClickListener {
	final ExchangeAdView owner;

	AdClickListener(ExchangeAdView rootView) {
		this.owner = rootView;
	}

	@Override
	public void onClick(View v) {
		if (owner.clickListener != null)
			owner.clickListener.onClick(v);

		// Child 0 shows the first slot and child 1 the second, so this always opens the promoter
		// the user is looking at.
		switch (owner.switcher.getDisplayedChild()) {
		case 0:
			if (owner.firstAd != null) {
				owner.openAd(owner.firstAd);
			}
			break;

		case 1:
			if (owner.secondAd != null) {
				owner.openAd(owner.secondAd);
			}
			break;
		default:
			;
		}
	}
}
