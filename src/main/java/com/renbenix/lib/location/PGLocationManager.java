/*
 * A lazily created singleton that passes each IPGLocationManager call straight to the Google
 * location service, adding one link. init registers mFixCallback with the service, so every
 * successful fix starts an address look-up on that same fix, which means init must run before
 * start for the chain to exist. The main-thread handler is handed out by getHandler. Of its
 * messages, only MSG_NO_PROVIDER is acted on, and only by logging it.
 */
package com.renbenix.lib.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.location.service.AbstractLocationService;
import com.renbenix.lib.location.service.GoogleLocationService;

/**
 * The app's location: runs the location service and looks up the street address of each new fix,
 * so getLocation() gives the latest fix with its address once found.
 */
public final class PGLocationManager implements IPGLocationManager {

    private static final String TAG = PGLocationManager.class.getSimpleName();

    /**
     * Message from the service: no provider can give locations.
     */
    public static final int MSG_NO_PROVIDER = 1;

    private static PGLocationManager sInstance;

    private final AbstractLocationService mService = GoogleLocationService.getInstance();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NO_PROVIDER) {
                GLogger.w(TAG, "no location provider available");
            }
        }
    };

    private final IPGLocationManager.Callback mFixCallback = new IPGLocationManager.Callback() {
        @Override
        public void onLocationResult(int code, String msg, PGLocation location) {
            if (code == 0 && location != null) {
                // When the service has a geocoding task, the task writes the address onto this
                // same object, which doCallback has just stored as the latest fix. getLocation
                // then returns the fix with its address once the address is found.
                requestAddress(location, null);
            } else {
                // Failures are only logged. The latest fix stays as it was, since doCallback
                // replaces it only on code 0.
                GLogger.d(TAG, "location failed: " + code + " " + msg);
            }
        }
    };

    private PGLocationManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PGLocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new PGLocationManager();
        }
        return sInstance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void init(Context context) {
        mService.init(context);
        // Without this callback, fixes still update the service's latest location, but no address
        // look-up starts.
        mService.setCallback(mFixCallback);
    }

    @Override
    public void start() {
        mService.start();
    }

    @Override
    public void stop() {
        mService.stop();
    }

    @Override
    public void destroy() {
        mService.destroy();
    }

    @Override
    public boolean isStarted() {
        return mService.isStarted();
    }

    @Override
    public PGLocation getLocation() {
        return mService.getLocation();
    }

    @Override
    public void requestAddress(PGLocation loc, Callback cb) {
        // Returns at once. The look-up runs on AsyncTask's thread pool and does nothing when loc
        // is null or the service has no geocoding task.
        mService.requestAddress(loc, cb);
    }
}
