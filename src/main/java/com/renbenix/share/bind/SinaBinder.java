package com.renbenix.share.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.renbenix.camera360.login.model.SinaSso;
import com.renbenix.camera360.login.model.Sso;

/**
 * Binds a Sina Weibo account by single sign-on through the Weibo app (SinaSso), with the app key,
 * secret and redirect URL of the dispatch's Sina site. The Weibo app answers the calling
 * activity, whose onActivityResult hands the answer on to onActivityResult here.
 */
public class SinaBinder extends SinaSso {

    /**
     * True while a bind goes through SSO rather than the web page.
     */
    public static boolean mBindBySso = false;

    private static String sAppKey;
    private static String sAppSecret;
    private static String sRedirectUrl;
    private static ISinaSSOLoginCallback sCallback;

    public interface ISinaSSOLoginCallback {
        void onCancelled();

        void onFailed(String message);

        /**
         * @param authUrl the sign-on's tokens as JSON (access_token, expires_in, refresh_token,
         *            uid), for the share server's binding
         */
        void onSuccessed(String authUrl);
    }

    public SinaBinder() {
        appkey = sAppKey;
        appsecret = sAppSecret;
        redirecturl = sRedirectUrl;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void setAppSecret(String appSecret) {
        sAppSecret = appSecret;
    }

    public static void setRedirectUrl(String redirectUrl) {
        sRedirectUrl = redirectUrl;
    }

    public static boolean isSinaSite(String siteCode) {
        return "sina".equals(siteCode);
    }

    /**
     * True when the Weibo app is installed.
     */
    public static boolean validateSina(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.sina.weibo", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public void ssoLogin(Activity activity, final ISinaSSOLoginCallback callback) {
        sCallback = callback;
        bindRemoteSSOService(activity, new SsoInterface() {
            @Override
            public void ssoFail() {
                sCallback = null;
                callback.onFailed("Weibo single sign-on is not available");
            }
        });
    }

    /**
     * The Weibo app's answer to the sign-on started by ssoLogin.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ISinaSSOLoginCallback callback = sCallback;
        if (requestCode != DEFAULT_AUTH_ACTIVITY_CODE || callback == null) {
            return;
        }
        sCallback = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancelled();
            return;
        }
        String error = data.getStringExtra("error");
        if (error == null) {
            error = data.getStringExtra("error_type");
        }
        if (error != null) {
            callback.onFailed(error);
            return;
        }
        Sso.SsoInfo info = new Sso.SsoInfo();
        info.access_token = data.getStringExtra("access_token");
        info.expires_in = data.getStringExtra("expires_in");
        info.refresh_token = data.getStringExtra("refresh_token");
        info.uid = data.getStringExtra("uid");
        callback.onSuccessed(new Gson().toJson(info, Sso.SsoInfo.class));
    }
}
