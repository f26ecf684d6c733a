/*
 * Shows the terms of service from a bundled HTML asset in a WebView, picking the file by the
 * country of the device locale.
 */
package com.renbenix.camera360.login;

import android.os.Bundle;
import android.webkit.WebView;

import com.renbenix.camera360.ui.TitleView;

import java.util.Locale;

import mineRio.Android.Camera360.R;

public class PGLoginAuthorize extends PGLoginBaseActivity {

    private static final String TAG = "PGLoginAuthorize";

    private WebView mWebView;

    @Override
    public void initView() {
        this.mRootView = findViewById(R.id.id_authorize_root_view);

        this.setRootViewBackground(this.mRootView);

        final TitleView title = (TitleView) this.findViewById(R.id.title_view_main);
        title.setOnTitleViewClickListener(this);
        title.setTiTleText(R.string.cloud_native_terms_of_service);

        this.mWebView = (WebView) this.findViewById(R.id.cloudNativeAuthWebView);

        Locale locale = this.getResources().getConfiguration().locale;

        String fileName;
        String country = locale.getCountry();
        // Countries compare ignoring case: CN gets the cn file, TW and HK share the tw file, and
        // any other country, including the empty one of a language-only locale, gets en; a zh_HK
        // locale therefore loads term_text_tw.html.
        if (country.equalsIgnoreCase("cn")) {
            fileName = "term_text_cn.html";
        } else if (country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk")) {
            fileName = "term_text_tw.html";
        } else {
            fileName = "term_text_en.html";
        }

        String url = "file:///android_asset/www/" + fileName;
        this.mWebView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pg_login_authorize);
        this.initView();
    }

}
