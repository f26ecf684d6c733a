/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The SDK's usage statistics (an analytics service, not rebuilt): events are
 * queued in memory and a flush writes them to the log.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
    public static boolean sdkMode;
    private static Analytics instance;

    private final List<String> events = new ArrayList<String>();
    private List<? extends AuthData> auth = new ArrayList<AuthData>();

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public synchronized void init(Context context, List<? extends AuthData> authData) {
        auth = authData;
    }

    public synchronized void onEvent(Context context, String event) {
        events.add(event);
    }

    public synchronized void onEvent(Context context, String event, String label) {
        events.add(event + ": " + label);
    }

    public void onEventWithLabel(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    public synchronized int getEventCount() {
        return events.size();
    }

    public synchronized void flush() {
        String app = auth.isEmpty() ? "?" : auth.get(0).appId + " " + auth.get(0).appVersion;
        for (String event : events) {
            Logger.info("Analytics", (sdkMode ? "sdk " : "") + app + ": " + event);
        }
        events.clear();
    }
}
