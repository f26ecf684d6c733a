package com.renbenix.share.bind;

import android.content.Context;

import com.renbenix.camera360.login.model.QQSso;
import com.renbenix.share.local.LocalQQShare;

/**
 * Binds a QQ (Qzone) account by single sign-on through the QQ app (QQSso), with the app key and
 * secret of the dispatch's QQ site.
 */
public class QQBinder extends QQSso {

    /**
     * True while a bind goes through SSO rather than the web page.
     */
    public static boolean mSSOLogin = false;

    private static String sAppKey;
    private static String sAppSecret;

    public QQBinder() {
        appkey = sAppKey;
        appsecret = sAppSecret;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void setAppSecret(String appSecret) {
        sAppSecret = appSecret;
    }

    public static boolean isQQSite(String siteCode) {
        return "qzone".equals(siteCode);
    }

    /**
     * True when a QQ app that can sign in is installed.
     */
    public static boolean validateQzone(Context context) {
        return LocalQQShare.validateInstall(context);
    }
}
