/*
 * WebView client for CloudDialog that hides the loading view when a page finishes and pushes
 * device info after the first finished page only. It can also show the loading view on page start,
 * toasts load errors, and keeps link navigation in the same WebView.
 */
package com.umeng.newxp.view;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class CloudWebViewClient extends WebViewClient {
	final CloudDialog dialog;

	CloudWebViewClient(CloudDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		this.dialog.loadingView.setVisibility(View.GONE);
		// The flag is set right after sending, so later navigations never resend device info.
		if (!dialog.deviceInfoSent) {
			dialog.sendDeviceInfo(dialog.webView);
			dialog.deviceInfoSent = true;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		if (dialog.showLoadingOnStart) {
			dialog.loadingView.setVisibility(View.VISIBLE);
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
		Toast.makeText(dialog.context, "Oh no! " + description,
				Toast.LENGTH_SHORT).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps navigation inside this WebView.
		view.loadUrl(url);
		return true;
	}
}
