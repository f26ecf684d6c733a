/*
 * Pauses the gallery's auto-flip thread while a finger is down and starts a fresh one on release.
 * It then forwards every event to the gallery's own touch listener, if one is set.
 */
package com.umeng.newxp.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.umeng.newxp.controller.AutoFlipThread;

class GalleryTouchListener implements OnTouchListener {
	final LargeGallery gallery;
	GalleryTouchListener(LargeGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			gallery.touching = true;
			if (gallery.timer != null) {
				gallery.timer.interrupt();
			}
			break;
		case MotionEvent.ACTION_UP:
			gallery.touching = false;
			// A new AutoFlipThread is created only when there is more than one page and auto-play
			// is on; a single page stays still.
			if (gallery.promoters.size() > 1 && gallery.autoPlay) {
				gallery.timer = new AutoFlipThread(gallery);
				gallery.timer.start();
			}
			break;
		}

		// Returning false when no delegate is set leaves the event unconsumed.
		return gallery.touchListener != null ? gallery.touchListener.onTouch(
				v, event) : false;
	}

}
