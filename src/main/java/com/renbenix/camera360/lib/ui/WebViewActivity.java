/*
 * onCreate reads the title and url extras, shows or hides the title bar from the title, then loads
 * the page into a WebView with JavaScript switched on.
 */
package com.renbenix.camera360.lib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbenix.camera360.ui.TitleView;

import mineRio.Android.Camera360.R;

/**
 * Shows one web page inside the app. Extras: "web_view_url", the page to open, and
 * "web_view_has_title_bar", the title text; without a title the title bar is hidden. Links open
 * in the same view.
 */
public class WebViewActivity extends Activity {

    public static final String EXTRA_URL = "web_view_url";
    public static final String EXTRA_TITLE = "web_view_has_title_bar";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_web_view_activity);

        TitleView titleView = (TitleView) findViewById(R.id.title_view_main);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setTiTleText(title);
            titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
                @Override
                public void onBackClick() {
                    finish();
                }

                // The right button has no action on this screen; the listener interface still
                // needs the method.
                @Override
                public void onRightBtnClick() {
                }
            });
        }

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient the WebView loads followed links itself instead of passing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a url extra no page is loaded and the view stays blank, but the activity remains
        // open.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
