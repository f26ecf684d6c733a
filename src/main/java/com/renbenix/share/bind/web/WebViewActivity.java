/*
 * Shows a web page in a WebView, watches each URL the page starts to load for a value parameter,
 * and returns that value to the caller after decoding it with Base64 and DES.des. onCreate reads
 * the start URL and an optional title from the intent. onStart loads the page once and installs
 * the WebViewClient. onPageStarted pulls the token out of the URL and hands it to resultActivity,
 * which returns it as the activity result and closes. A progress layout stays visible until a page
 * finishes, and is then swapped for the web layout.
 */
package com.renbenix.share.bind.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.util.Base64;
import com.renbenix.share.util.DES;

import java.net.URLDecoder;
import java.util.HashMap;

import mineRio.Android.Camera360.R;

public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    private WebView webView;
    /**
     * Start URL, taken from the PATH extra; it is loaded only on the first onStart.
     */
    private String path;
    /**
     * Optional title from the TITLE extra; when it is null, the title bar is hidden once a page
     * finishes and the close button gets no click handler.
     */
    private String mTitle;
    private String mSuccessUrl;
    private View mTitleRL;
    private TextView mTitleTX;
    private View mPgLL;
    private View mWebLL;
    /**
     * Set on the first onStart, so later restarts keep the loaded page instead of clearing and
     * reloading it.
     */
    private boolean mStarted;

    /**
     * Marker searched for anywhere in a URL; the token is the text after it, up to the next '&' or
     * the end.
     */
    public static final String sub = "?value=";

    /**
     * Prefix that marks a callback URL, handled by the first branch of onPageStarted.
     */
    public static final String SUCCESS_URL = "http://success.callback.html";

    public static final String PATH = "WEB_PATH";

    public static final String TITLE = "WEB_TITLE";

    /**
     * Extra key under which resultActivity returns the decoded token.
     */
    public static final String BIND_RESULT = "bind_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ab_share_webview);

        webView = (WebView) findViewById(R.id.newshare_webview);
        mWebLL = findViewById(R.id.web_ll);
        mPgLL = findViewById(R.id.share_pgll);
        mTitleRL = findViewById(R.id.what_theme_title);
        mTitleTX = (TextView) findViewById(R.id.tv_title_easy);

        path = getIntent().getStringExtra(PATH);

        mTitle = getIntent().getStringExtra(TITLE);

        mSuccessUrl = SUCCESS_URL;

        // The close button is wired only when a title was given.
        if (mTitle != null) {

            View view = this.findViewById(R.id.iv_share_theme_title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.this.finish();
                }
            });

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShareAccess.statOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareAccess.statOnResume(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onStart() {
        super.onStart();
        // Read before mStarted is set, so only the first call after creation clears the WebView
        // and loads path.
        boolean firstStart = !mStarted;
        mStarted = true;
        if (firstStart) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
        }

        // These settings and the client below are applied on every start, not only the first.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webView.requestFocusFromTouch();
        webSettings.setBuiltInZoomControls(true);
        if (firstStart) {
            webView.loadUrl(path);
        }

        WebViewClient webViewClient = new WebViewClient() {
            // Runs after each finished page: it shows the title or hides the title bar, then
            // replaces the progress layout with the web layout.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                GLogger.i(TAG, "finished url: \n" + url);
                if (mTitle == null) {
                    mTitleRL.setVisibility(View.GONE);
                } else {
                    mTitleTX.setText(mTitle);
                }
                mWebLL.setVisibility(View.VISIBLE);
                mPgLL.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                GLogger.i(TAG, "start url: \n" + url);
                // The callback prefix is tested first, so a success URL that also contains ?value=
                // is handled only by the first branch.
                boolean is_callback = url.startsWith(mSuccessUrl);
                int start_index = url.indexOf(sub);

                if (is_callback) {
                    GLogger.i(TAG, "1 find success url");
                    // Everything after the first '?' is split into '&'-separated key=value pairs;
                    // pairs without '=' are dropped, and a later duplicate key overwrites an
                    // earlier one.
                    String param = url.substring(url.indexOf("?") + 1);
                    String token = null;
                    String[] key_value = param.split("&");
                    HashMap<String, String> sso = new HashMap<String, String>();
                    for (String kv : key_value) {
                        String[] eles = kv.split("=");
                        if (eles.length >= 2) {
                            sso.put(eles[0], eles[1]);
                        }
                    }
                    token = sso.get("value");
                    if (token != null && token.contains("#_=_")) {
                        token = token.substring(0, token.indexOf("#_=_"));
                        sso.put("value", token);
                    }
                    try {
                        // The value is URL-decoded, Base64-decoded, passed through DES.des and
                        // read as UTF-8; any exception is printed and the page keeps loading with
                        // no result.
                        token = new String(DES.des(Base64.decode(URLDecoder
                                .decode(token))), "UTF-8");
                        resultActivity(token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (start_index >= 0) {
                    // Example: for 'a?value=xy&k=1' the marker is at 1, start is 8 and end is 10,
                    // giving 'xy'; with no '&', indexOf returns -1 and the token runs to the end
                    // of the URL.
                    int start = start_index + sub.length();
                    int end = url.indexOf("&", start);
                    String token;
                    if (end <= start) {
                        token = url.substring(start);
                    } else {
                        token = url.substring(start, end);
                    }
                    GLogger.i(TAG, "2 find value=" + token);
                    try {
                        token = new String(DES.des(Base64.decode(URLDecoder
                                .decode(token))), "UTF-8");
                        resultActivity(token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                // Pages with invalid certificates are not loaded
                handler.cancel();
            }
        };
        webView.setWebViewClient(webViewClient);
    }

    public void resultActivity(String token) {
        GLogger.i(TAG, "resultActivity");
        // Removes every cookie in the WebView cookie store before returning, so a later page
        // opened here starts without the cookies this one set.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        Intent intent = new Intent();
        if (token != null) {
            intent.putExtra(BIND_RESULT, token);
        }
        // Result code 1 is returned whether or not a token is present; a null token only leaves
        // the BIND_RESULT extra out.
        this.setResult(1, intent);
        this.finish();
    }
}
