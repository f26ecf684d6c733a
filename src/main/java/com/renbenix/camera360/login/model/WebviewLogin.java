package com.renbenix.camera360.login.model;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.camera360.login.StatusErrorCodeMessage;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.share.local.LocalQQShare;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the third-party login and bind classes. Where no SDK sign-on applies, the account
 * server's page for the site opens in a web view dialog; the site's pages end on the server's
 * callback address, whose answer is the user's info. A login saves that user, a bind keeps the
 * new third-party sites; either way the outcome goes out on PGEventBus as a LoginResultEvent.
 * The context must be an Activity, since the dialog shows over it.
 */
public abstract class WebviewLogin<T> extends ApiAsyncTaskBase<T> {

    private static final String TAG = "WebviewLogin";

    public WebviewLogin(Context context) {
        super(context);
    }

    public void startWebViewLogin(String site) {
        startWebView(site, LoginConfig.SNS_LOGIN_ADDR, false);
    }

    public void startWebViewBind(String site) {
        startWebView(site, LoginConfig.SNS_BIND_ADDR, true);
    }

    public static boolean validateQQInstall(Context context) {
        return LocalQQShare.validateInstall(context);
    }

    private void startWebView(final String site, String path, final boolean bind) {
        Map<String, String> params = new HashMap<String, String>();
        LoginConfig.prepareCommonParams(mContext, params);
        params.put("siteCode", site);
        params.put("sig", NetworkUtils.getSigByParamMap(params));
        String url;
        try {
            url = HttpUtils.getUrl(LoginConfig.HOST + path, params);
        } catch (UnsupportedEncodingException e) {
            postResult(0, null);
            return;
        }

        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        WebView webView = new WebView(mContext);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loading) {
                if (loading.startsWith(LoginConfig.HOST + LoginConfig.SNS_CALL_RESULT)) {
                    dialog.dismiss();
                    fetchResult(loading, site, bind);
                    return true;
                }
                return false;
            }
        });
        dialog.setContentView(webView);
        dialog.show();
        GLogger.i(TAG, "open " + url);
        webView.loadUrl(url);
    }

    private void fetchResult(String url, final String site, final boolean bind) {
        execute(new HttpStringRequest(Request.Method.GET, url) {
            @Override
            protected void onErrorResponse(Exception error) {
                GLogger.e(TAG, error);
                postResult(0, null);
            }

            @Override
            protected void onResponse(String json) {
                try {
                    UserInfoResponse response = new UserInfoResponse(json, site);
                    if (response.status == 200) {
                        if (bind) {
                            User user = User.create(mContext);
                            user.getInfo().third = response.data.third;
                            user.save();
                        } else {
                            new User(mContext, response.data).save();
                        }
                    }
                    postResult(response.status, response.message);
                } catch (Exception e) {
                    GLogger.e(TAG, e);
                    postResult(0, null);
                }
            }
        });
    }

    /**
     * A status with a text of the app's own is told in that text, any other in the server's.
     */
    private void postResult(int status, String message) {
        String text = status == 200 ? null : StatusErrorCodeMessage.getServerStatusErrorMessage(mContext, status);
        PGEventBus.getInstance().post(new LoginResultEvent(status, text != null ? text : message));
    }
}
