/*
 * Shows the FAQ page in a WebView, choosing an online URL and a bundled offline page by the
 * default locale. onCreate must call locate before initUI, because initUI loads mFAQUrl at its
 * end. When a page finishes, the WebViewClient hides the loading page and stops the refresh spin.
 * On a load error it swaps in the offline asset page. The title bar's right button reloads the
 * online URL with a rotation animation. Downloads started from the page go to AppBindDownloader
 * only when a network is available.
 */
package com.renbenix.camera360.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adv.AppBindDownloader;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.network.NetworkUtils;

import java.util.Locale;

import mineRio.Android.Camera360.R;

/**
 * Camera360常见问题页面 V6版
 */
public class Camera360CommonProblemActivity extends Activity implements OnClickListener {

    private static final String TAG = "Camera360CommonProblemActivity";
    /**
     * Online FAQ addresses, one per supported locale; locate picks one of them.
     */
    private static final String FAQ_EN_URL = "http://appres.example/faq/page/v6?locale=en_us";
    private static final String FAQ_CN_URL = "http://appres.example/faq/page/v6?locale=zh_cn";
    private static final String FAQ_HK_URL = "http://appres.example/faq/page/v6?locale=zh_tw";

    /**
     * Bundled fallback pages under the app's assets, loaded after a network error.
     */
    private static final String FAQ_OFFLINE_ROOT_PATH = "file:///android_asset/www/";
    private static final String FAQ_OFFLINE_CN_PATH = FAQ_OFFLINE_ROOT_PATH + "error.html";
    private static final String FAQ_OFFLINE_HK_PATH = FAQ_OFFLINE_ROOT_PATH + "error_hk.html";
    private static final String FAQ_OFFLINE_EN_PATH = FAQ_OFFLINE_ROOT_PATH + "error_en.html";

    private WebView mWebView;
    private LinearLayout mLoadingPage;
    private View mRefreshBtn;
    private String mFAQUrl;
    private String mFAQOfflinePath;
    private Animation mRotationAnim;

    private Handler mHandler = new Handler();
    private Runnable mClearAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRefreshBtn != null) {
                mRefreshBtn.clearAnimation();
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        TitleView titleView = (TitleView) findViewById(R.id.titleview_common_problem);
        titleView.setTiTleText(R.string.feed_back_common_problem);
        titleView.setRightImageBtnRes(R.drawable.webview_refresh_btn);
        titleView.showRightImageBtn();
        // Clicks on the right image button reach this activity's onClick, which matches them by
        // id; the onRightBtnClick callback below does nothing.
        titleView.mTitleRightImageBtn.setOnClickListener(this);
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightBtnClick() {
            }
        });
        // Kept so that the WebViewClient and onClick can start and stop the rotation on it.
        mRefreshBtn = titleView.mTitleRightImageBtn;

        mLoadingPage = (LinearLayout) findViewById(R.id.id_commom_promble_loading_page);

        mWebView = (WebView) findViewById(R.id.wv_common_problem);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 设置WevView的属性，使之支持js脚本解析；
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);// 支持js脚本解析;
        ws.setAppCacheEnabled(true);// 启用缓存技术;
        ws.setDefaultTextEncodingName("UTF-8");// 防止中文乱码;

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView becomes visible on any finished load, including the offline page
                // loaded after an error.
                mWebView.setVisibility(View.VISIBLE);
                mLoadingPage.setVisibility(View.GONE);
                mRefreshBtn.clearAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mLoadingPage.setVisibility(View.GONE);
                mRefreshBtn.clearAnimation();
                // Hides the loading page first, then loads the locale's bundled page in place of
                // the failed one.
                view.loadUrl(mFAQOfflinePath);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {

                // Without internet the download is refused and only a toast is shown.
                if (NetworkUtils.hasInternet(PgCameraApplication.getAppContext())) {
                    Uri uri = Uri.parse(url);
                    // The last path segment names the download. For example, /files/app.apk
                    // becomes app once the extension is cut at the last dot. A URL with no path
                    // segment ends the handler with no toast.
                    String file = uri.getLastPathSegment();
                    if (file == null) {
                        return;
                    }
                    if (file.contains(".apk")) {
                        file = file.substring(0, file.lastIndexOf("."));
                    }

                    AppBindDownloader downloader = new AppBindDownloader(Camera360CommonProblemActivity.this);
                    downloader.startAppDownloadNotCheckNet(file, url);
                    Toast.makeText(Camera360CommonProblemActivity.this,
                            getResources().getString(R.string.web_download_noti, file), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(Camera360CommonProblemActivity.this, R.string.web_download_net_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A linear interpolator makes the refresh icon spin at constant speed.
        mRotationAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_clockwise);
        mRotationAnim.setInterpolator(new LinearInterpolator());
        mWebView.loadUrl(mFAQUrl);
    }

    /**
     * Uses exact matches only. zh_CN gets the simplified pages, zh_TW or zh_HK get the traditional
     * pages, and any other locale, including other Chinese variants, gets the English pages.
     */
    private void locate() {
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            mFAQUrl = FAQ_CN_URL;
            mFAQOfflinePath = FAQ_OFFLINE_CN_PATH;
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE) || locale.toString().equals("zh_HK")) {
            mFAQUrl = FAQ_HK_URL;
            mFAQOfflinePath = FAQ_OFFLINE_HK_PATH;
        } else {
            mFAQUrl = FAQ_EN_URL;
            mFAQOfflinePath = FAQ_OFFLINE_EN_PATH;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_img_btn:
            // Starts the spin, which onPageFinished or onReceivedError clears.
            mRefreshBtn.startAnimation(mRotationAnim);
            mWebView.loadUrl(mFAQUrl);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_problem);
        locate();
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending mClearAnimRunnable, so it cannot run after the activity is
        // destroyed.
        mHandler.removeCallbacks(mClearAnimRunnable);
        super.onDestroy();
    }
}
