/*
 * WebView client for the landing dialog. Whenever a page fails to load, it shows a short toast
 * with the error description, using the dialog's context.
 */
package com.umeng.newxp.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class DialogWebViewClient extends WebViewClient {
	final LandingWebViewDialog dialog;
	DialogWebViewClient(LandingWebViewDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Toast.makeText(dialog.context, "Oh no! " + description,
				Toast.LENGTH_SHORT).show();
	}

}
