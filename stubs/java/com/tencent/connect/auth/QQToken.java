/*
 * Stand-in for the Tencent QQ SDK's app token (the QQ service is outside code that is not rebuilt
 * here): the app id that share requests are made for.
 */
package com.tencent.connect.auth;

public class QQToken {
    private final String mAppId;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
