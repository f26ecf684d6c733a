/*
 * Stand-in for the Tencent QQ SDK's app registration (the QQ service is outside code that is not
 * rebuilt here): it holds the app's token for QQShare.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken mToken;

    private QQAuth(String appId) {
        mToken = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return appId == null || appId.length() == 0 ? null : new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
