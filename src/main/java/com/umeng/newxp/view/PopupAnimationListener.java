/*
 * Once the popup's animation ends, dismisses the popup and then clears its animating flag, marking
 * the animation as finished.
 */
package com.umeng.newxp.view;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class PopupAnimationListener implements AnimationListener {
	final  ExchangePopup popup;
	PopupAnimationListener(ExchangePopup popup){
		this.popup=popup;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.popup.dismiss();
		this.popup.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
