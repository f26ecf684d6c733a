/*
 * Chrome client that copies each WebView load-progress change, 0 to 100, into the CloudDialog's
 * progress bar.
 */
package com.umeng.newxp.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
	final CloudDialog dialog;

	ProgressChromeClient(CloudDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		this.dialog.progressBar.setProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}
}
