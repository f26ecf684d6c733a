/*
 * Bridges image-binding events for one gallery page to the optional bind listener in the gallery's
 * config, and toggles that page's progress bar. onStart turns the binder's source (cache or
 * network) into the listener's BindMode and shows the bar. onEnd maps the request result to
 * SUCCESS or FAIL, passes it with the container, and hides the bar.
 */
package com.umeng.newxp.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.umeng.common.net.ImageBinder;
import com.umeng.common.net.NetRequest;
import com.umeng.newxp.controller.XpListenersCenter;

class GalleryBindCallback implements ImageBinder.BindListener {
	final LargeGallery gallery;
	private final ViewGroup container;
	private final ProgressBar progressBar;
	GalleryBindCallback(LargeGallery gallery, ViewGroup container,
			ProgressBar progressBar) {
		this.gallery = gallery;
		this.container = container;
		this.progressBar = progressBar;
	}

	@Override
	public void onEnd(NetRequest.Result status) {
		XpListenersCenter.LargeGalleryBindListener listener = gallery.config.getBindListener();
		if (listener != null) {
			// Any result other than NetRequest.Result.SUCCESS, including a null one, is reported
			// as FAIL.
			XpListenersCenter.STATUS result = status == NetRequest.Result.SUCCESS ? XpListenersCenter.STATUS.SUCCESS
					: XpListenersCenter.STATUS.FAIL;
			listener.onEnd(result, container);
		}
		// dismiss loading view
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onStart(ImageBinder.BindSource source) {
		XpListenersCenter.LargeGalleryBindListener listener = gallery.config.getBindListener();
		if (listener != null) {
			XpListenersCenter.BindMode mode = (source == ImageBinder.BindSource.BIND_FORM_CACHE) ? XpListenersCenter.BindMode.BIND_FORM_CACHE
					: XpListenersCenter.BindMode.BIND_FROM_NET;
			listener.onStart(mode, container);
		}
		// The progress bar is shown even when no bind listener is configured, and onEnd hides it
		// the same way.
		progressBar.setVisibility(View.VISIBLE);
	}

}
