package com.renbenix.Camera360Lib.network;

import com.android.volley.RequestQueue;

/**
 * The app's one shared Volley request queue. The application sets it at start; it is null until
 * then.
 */
public final class HttpRequestQueue {

    private static RequestQueue sInstance;

    private HttpRequestQueue() {
    }

    public static synchronized RequestQueue getInstance() {
        return sInstance;
    }

    public static synchronized void setInstance(RequestQueue queue) {
        sInstance = queue;
    }
}
