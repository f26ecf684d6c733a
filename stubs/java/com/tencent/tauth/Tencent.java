/*
 * Stand-in for the Tencent QQ SDK's sign-in entry (QQ sign-in is a service that is not rebuilt
 * here). It signs in with no real account: login needs the QQ app to be installed and answers the
 * listener, on the main thread, as the QQ app would, with a session of this phone's own (an
 * openid and a token made up here).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static final long SESSION_SECONDS = 90L * 24 * 3600;

    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private long mExpiresAt;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.length() == 0 ? null : new Tencent(appId);
    }

    public boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
    }

    /**
     * @return 0 when the request was made, -1 without the QQ app
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!isQQInstalled(activity)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-1, "QQ is not installed", null));
                }
            });
            return -1;
        }
        mOpenId = UUID.nameUUIDFromBytes((mAppId + "/" + activity.getPackageName()).getBytes()).toString()
                .replace("-", "").toUpperCase();
        mAccessToken = UUID.randomUUID().toString().replace("-", "");
        mExpiresAt = System.currentTimeMillis() + SESSION_SECONDS * 1000;
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("msg", "");
            answer.put("openid", mOpenId);
            answer.put("access_token", mAccessToken);
            answer.put("expires_in", SESSION_SECONDS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        mOpenId = null;
        mAccessToken = null;
        mExpiresAt = 0;
    }

    static boolean isQQInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
