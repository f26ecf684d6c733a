/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The invite SDK's statistics: hands on to Analytics.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.util.List;

public final class StatsCollector {
    public static boolean sdkMode;
    private static final StatsCollector INSTANCE = new StatsCollector();

    private StatsCollector() {
    }

    public static StatsCollector getInstance() {
        return INSTANCE;
    }

    public void initCollectors(Context context, List<StatsConfig> configs) {
        Analytics.sdkMode = sdkMode;
        Analytics.getInstance().init(context, configs);
    }

    public void onEvent(Context context, String event) {
        Analytics.getInstance().onEvent(context, event);
    }
}
