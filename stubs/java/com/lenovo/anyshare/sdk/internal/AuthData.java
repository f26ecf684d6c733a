/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. What the app's analytics session is keyed by.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public class AuthData {
    final String appKey;
    final String appId;
    final int sdkVersion;
    final String appVersion;

    public AuthData(Context context, String appKey, String appId, int sdkVersion, String appVersion) {
        this.appKey = appKey;
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
    }
}
