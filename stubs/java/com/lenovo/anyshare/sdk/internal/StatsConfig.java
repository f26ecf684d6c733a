/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The invite SDK's name for AuthData.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public class StatsConfig extends AuthData {
    public StatsConfig(Context context, String appKey, String appId, int sdkVersion, String appVersion) {
        super(context, appKey, appId, sdkVersion, appVersion);
    }
}
