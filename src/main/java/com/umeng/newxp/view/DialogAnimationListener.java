/*
 * Animation listener that hides the loading indicator of a LandingWebViewDialog when the animation
 * it is attached to ends. Start and repeat events are ignored.
 */
package com.umeng.newxp.view;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class DialogAnimationListener implements AnimationListener {
	
	final LandingWebViewDialog dialog;
	DialogAnimationListener(LandingWebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		dialog.dismissLoading();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
