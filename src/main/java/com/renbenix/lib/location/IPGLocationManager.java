package com.renbenix.lib.location;

import android.content.Context;

import com.renbenix.lib.location.data.PGLocation;

/**
 * A source of the phone's location: init, then start to receive fixes; getLocation gives the
 * latest one.
 */
public interface IPGLocationManager {

    /**
     * Told of a new fix or a found address (code 0), or of a failure (other codes, with a message).
     */
    interface Callback {
        void onLocationResult(int code, String msg, PGLocation location);
    }

    void init(Context context);

    void start();

    void stop();

    void destroy();

    boolean isStarted();

    PGLocation getLocation();

    /**
     * Looks up the street address of loc in the background; cb gets loc with its address set.
     */
    void requestAddress(PGLocation loc, Callback cb);
}
