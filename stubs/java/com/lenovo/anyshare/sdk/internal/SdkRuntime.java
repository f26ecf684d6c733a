/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Whether the SDK is up: connections start only while it is.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public final class SdkRuntime {
    private static final SdkRuntime INSTANCE = new SdkRuntime();
    private volatile Context context;

    private SdkRuntime() {
    }

    public static SdkRuntime getInstance() {
        return INSTANCE;
    }

    public void start(Context appContext) {
        context = appContext;
    }

    public void stop() {
        context = null;
    }

    public boolean isRunning() {
        return context != null;
    }
}
