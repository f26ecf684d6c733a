/*
 * Stand-in for the Umeng exchange SDK's FloatWebViewClient (an ad service, not rebuilt here): the
 * float page gets the device info once it has loaded.
 */
package com.umeng.newxp.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FloatWebViewClient extends WebViewClient {
    final FloatDialogHelper helper;
    private final WebView mWebView;

    FloatWebViewClient(FloatDialogHelper helper, WebView webView) {
        this.helper = helper;
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        helper.loadDeviceInfo(mWebView);
    }
}
