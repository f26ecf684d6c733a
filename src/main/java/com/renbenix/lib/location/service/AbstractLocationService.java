package com.renbenix.lib.location.service;

import android.location.Location;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.location.IPGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.os.AsyncTask;

/**
 * Base of the location services: keeps the latest fix, tells the listener of new fixes, and runs
 * the reverse geocoding task that a subclass supplies.
 */
public abstract class AbstractLocationService implements IPGLocationManager {

    private static final String TAG = AbstractLocationService.class.getSimpleName();

    /**
     * Code of a failed address look-up.
     */
    public static final int CODE_NO_ADDRESS = -1;

    protected String mName = TAG;
    protected PGLocation mLocation = null;
    protected IPGLocationManager.Callback mCallback = null;
    protected IPGLocationManager.Callback mAddressCallback = null;
    protected AbstractReverseGeocodingTask mGeocodingTask = null;
    private PGLocation mAddressLocation = null;

    public String getServiceName() {
        return mName;
    }

    @Override
    public PGLocation getLocation() {
        return mLocation;
    }

    /**
     * Sets who is told of new fixes.
     */
    public void setCallback(IPGLocationManager.Callback cb) {
        mCallback = cb;
    }

    /**
     * Starts mGeocodingTask (set by the subclass) on loc; mAddressCallback gets the result.
     */
    @Override
    public void requestAddress(PGLocation loc, IPGLocationManager.Callback cb) {
        if (mGeocodingTask == null || loc == null) {
            return;
        }
        mAddressLocation = loc;
        mGeocodingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loc);
    }

    protected void cancelRunningTask() {
        if (mGeocodingTask != null && mGeocodingTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGeocodingTask.cancel(true);
        }
        mGeocodingTask = null;
    }

    /**
     * Drops the fix, the running look-up and the listeners.
     */
    protected void clear() {
        cancelRunningTask();
        mLocation = null;
        mAddressLocation = null;
        mAddressCallback = null;
        mCallback = null;
    }

    /**
     * Reports a fix (code 0) or a failure; a fix becomes the latest location.
     */
    protected void doCallback(int code, String msg, PGLocation loc) {
        if (code == 0 && loc != null) {
            mLocation = loc;
        }
        if (mCallback != null) {
            mCallback.onLocationResult(code, msg, loc);
        }
    }

    /**
     * Finds the street address of the location given to it; the address (null when none is found)
     * is set on that location and reported to mAddressCallback.
     */
    protected abstract class AbstractReverseGeocodingTask extends AsyncTask<Location, Void, String> {

        protected AbstractReverseGeocodingTask() {
        }

        @Override
        protected void onPostExecute(String address) {
            PGLocation loc = mAddressLocation;
            IPGLocationManager.Callback cb = mAddressCallback;
            GLogger.d(TAG, "address found: " + address);
            if (loc != null && address != null) {
                loc.setAddress(address);
            }
            if (cb != null) {
                if (address != null) {
                    cb.onLocationResult(0, "", loc);
                } else {
                    cb.onLocationResult(CODE_NO_ADDRESS, "no address", loc);
                }
            }
        }
    }
}
