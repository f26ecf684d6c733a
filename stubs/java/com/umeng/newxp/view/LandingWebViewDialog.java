/*
 * Stand-in for the Umeng exchange SDK's LandingWebViewDialog (an ad service, not rebuilt here): the
 * landing page of a promoter (its url) in a web view, with a close button and a progress bar that
 * goes when the page has loaded; a package that the page links goes to the system's viewer, as the
 * download button's does.
 */
package com.umeng.newxp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.newxp.Promoter;

public class LandingWebViewDialog extends Dialog {

    final Context context;
    private final ProgressBar mLoading;

    public LandingWebViewDialog(Context context, Promoter promoter) {
        super(context, android.R.style.Theme_NoTitleBar);
        this.context = context;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setText(promoter.title);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(context);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new DialogCancelClickListener(this));
        bar.addView(close);
        content.addView(bar);
        mLoading = new ProgressBar(context);
        content.addView(mLoading);
        WebView web = new WebView(context);
        web.setWebViewClient(new DialogWebViewClient(this));
        web.setWebChromeClient(new DialogChromeClient(this));
        web.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        content.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content);
        web.loadUrl(promoter.url);
    }

    void dismissLoading() {
        mLoading.setVisibility(View.GONE);
    }
}
