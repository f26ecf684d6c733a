/*
 * Chrome client that logs each WebView loading-progress update and hides the dialog's loading
 * indicator once progress reaches 100.
 */
package com.umeng.newxp.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.umeng.common.Log;
import com.umeng.newxp.common.ExchangeConstants;

class DialogChromeClient extends WebChromeClient {
	final LandingWebViewDialog dialog; 
	DialogChromeClient(LandingWebViewDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		Log.debug(ExchangeConstants.LOG_TAG, "Webview loading progress: "
				+ newProgress);
		// Only the final progress value hides the indicator; intermediate values are just logged.
		if (newProgress == 100) {
			dialog.dismissLoading();
		}
	}
	
}
