/*
 * Keeps one shared Android location client: it picks a location provider, receives position
 * updates, stores the last fix and turns coordinates into a short address string. init must run
 * first, since it builds the LocationManager, the listener and the Criteria that start and stop
 * use. start chooses the best enabled provider and requests updates; if that request throws,
 * tryAnotherProvider switches between GPS and network. The listener saves each fix to shared
 * preferences and passes it on through doCallback, and it restarts the service when a provider is
 * enabled or disabled. requestAddress runs a ReverseGeocodingTask that builds the address from the
 * first Geocoder result.
 */
package com.renbenix.lib.location.service;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.renbenix.lib.location.IPGLocationManager;
import com.renbenix.lib.location.PGLocationManager;
import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleLocationService extends AbstractLocationService {
    public static final String TAG = GoogleLocationService.class.getSimpleName();

    /**
     * Created lazily in getInstance under the class lock, so every caller shares one instance and
     * its state.
     */
    private static GoogleLocationService sService = null;
    private boolean mInitialized = false;
    private Context mContext = null;
    private LocationManager mLocationManager = null;
    private LocationListener mLocationListener = null;
    private Criteria mCriteria = null;
    /**
     * Starts empty; start or tryAnotherProvider overwrite it, and getCurProvider returns it.
     */
    private String mBestProvider = "";
    private boolean mIsStarted = false;
    private boolean mIsGpsEnabled = false;
    private boolean mIsNetworkEnabled = false;
    private List<String> mSupportedProviders = null;

    private GoogleLocationService() {
        mName = TAG;
    }

    public static GoogleLocationService getInstance() {
        synchronized (GoogleLocationService.class) {
            if (sService == null) {
                sService = new GoogleLocationService();
            }
            return sService;
        }
    }

    @Override
    public void destroy() {
        // Resetting mInitialized lets a later init take a new Context and rebuild the manager,
        // listener and criteria.
        synchronized (this) {
            clear();
            mInitialized = false;
        }
    }

    public String getCurProvider() {
        return mBestProvider;
    }

    public List<String> getSupportedProviders() {
        return mSupportedProviders;
    }

    @Override
    public void init(Context context) {
        synchronized (this) {
            // Repeated calls are ignored, so the Context from the first call stays in use until
            // destroy.
            if (mInitialized) {
                GLogger.d(TAG, "GoogleLocationService already initialized");
                return;
            }

            mContext = context;
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            mLocationListener = new PGLocationListener();
            // initialize Criteria, used to choose desired Provider
            mCriteria = new Criteria();
            mCriteria.setAccuracy(Criteria.ACCURACY_FINE); // default : accurate
            mCriteria.setAltitudeRequired(false);
            mCriteria.setBearingRequired(false);
            mCriteria.setCostAllowed(true);
            mCriteria.setPowerRequirement(Criteria.POWER_LOW); // default : low
            // power
            mCriteria.setSpeedRequired(false);

            mInitialized = true;
        }

    }

    public boolean isGpsEnabled() {
        return mIsGpsEnabled;
    }

    public boolean isNetworkEnabled() {
        return mIsNetworkEnabled;
    }

    @Override
    public boolean isStarted() {
        return mIsStarted;
    }

    @Override
    public void requestAddress(PGLocation loc, IPGLocationManager.Callback cb) {
        GLogger.i(TAG, "requestAddress enter, loc=" + loc.toString());
        super.cancelRunningTask();

        // The callback and a fresh task are stored before delegating to the base class, and any
        // earlier running task is cancelled first.
        mAddressCallback = cb;
        mGeocodingTask = new ReverseGeocodingTask();
        super.requestAddress(loc, cb);
    }

    @Override
    public void start() {
        GLogger.i(TAG, "start enter");
        // If init has not run, start returns without marking the service started.
        if (mLocationManager == null) {
            return;
        }

        mSupportedProviders = mLocationManager.getAllProviders();
        mIsGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mIsNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // When neither provider is enabled, no updates are requested, but mIsStarted is still set
        // to true below.
        if (!mIsGpsEnabled && !mIsNetworkEnabled) {
            GLogger.d(TAG, "both gps and network not available, can't request location");
        } else {
            mBestProvider = mLocationManager.getBestProvider(mCriteria, true);
            GLogger.d(TAG, "best provider=" + mBestProvider);
            // Updates are only requested for a name that appears in getAllProviders; any other
            // result leaves the service without updates.
            if (mSupportedProviders.contains(mBestProvider)) {
                try {
                    GLogger.d(TAG, "requestLocationUpdates begin");
                    // Updates arrive at most once every 60000 ms and only after a move of at least
                    // 5 metres.
                    mLocationManager.requestLocationUpdates(mBestProvider, 60000, 5, mLocationListener);
                } catch (IllegalArgumentException e) {
                    GLogger.e(TAG, "requestLocationUpdates failed with exception message: " + e.getMessage());
                    tryAnotherProvider(mBestProvider, mIsGpsEnabled, mIsNetworkEnabled);
                }
            }
        }
        mIsStarted = true;
    }

    @Override
    public void stop() {
        GLogger.i(TAG, "stop enter");
        // Requires init to have run, because mLocationManager is used without a null check.
        mLocationManager.removeUpdates(mLocationListener);
        mIsStarted = false;
    }

    /**
     * Switches location updates to the other provider (gps / network) if it is enabled.
     */
    protected void tryAnotherProvider(String provider, boolean gpsEnabled, boolean networkEnabled) {
        GLogger.i(TAG, "tryAnotherProvider enter, curProvider=" + provider + ", gpsEnabled=" + gpsEnabled
            + ", networkEnabled" + networkEnabled);
        try {
            // Example: provider "gps" with networkEnabled true requests "network" and records it
            // as current. If the other provider is disabled, or provider is neither name, nothing
            // changes.
            if (provider.equals(LocationManager.GPS_PROVIDER) && networkEnabled) {
                GLogger.d(TAG, "try another provider: GPS");
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 5, mLocationListener);
                // Assigned only after the request succeeds, so a failed request leaves the
                // previous provider recorded.
                mBestProvider = LocationManager.NETWORK_PROVIDER;
            } else if (provider.equals(LocationManager.NETWORK_PROVIDER) && gpsEnabled) {
                GLogger.d(TAG, "try another provider: NETWORK");
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 5, mLocationListener);
                mBestProvider = LocationManager.GPS_PROVIDER;
            }
        } catch (IllegalArgumentException e) {
            GLogger.e(TAG, e);
            // no provider available?
            Message msg = new Message();
            msg.what = 1;
            PGLocationManager.getInstance().getHandler().sendMessage(msg);
        }
    }

    /**
     * Location update listener
     */
    public class PGLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            if (location == null) {
                GLogger.d(TAG, "Listener get location: null, ignore");
                return;
            }

            // Each fix is saved as decimal strings under "lat" and "lon" before the callback;
            // apply writes the values asynchronously.
            mContext.getSharedPreferences("pref_last_known_location", Context.MODE_PRIVATE).edit()
                .putString("lat", String.valueOf(location.getLatitude()))
                .putString("lon", String.valueOf(location.getLongitude())).apply();

            GLogger.d(TAG, "location changed: " + location.getLatitude() + ", " + location.getLongitude());
            doCallback(0, "", new PGLocation(location));
        }

        public void onProviderDisabled(String provider) {
            GLogger.d(TAG, "onProviderDisabled enter, provider=" + provider);
            // Stop and then start re-read which providers are enabled and choose a provider again.
            stop();
            start();
        }

        public void onProviderEnabled(String provider) {
            GLogger.d(TAG, "onProviderEnabled enter, provider=" + provider);
            stop();
            start();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // status = OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE,
            // AVAILABLE(default)
        }
    }// PGLocationListener

    /**
     * Reverse decode address
     */
    protected class ReverseGeocodingTask extends AbstractReverseGeocodingTask {
        protected ReverseGeocodingTask() {
            super();
        }

        @Override
        protected String doInBackground(Location... params) {
            // Without a location there is nothing to look up, so null is returned.
            if (params == null || params.length < 1) {
                return null;
            }

            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

            Location loc = params[0];
            List<Address> addresses = null;
            try {
                // Only the first result is asked for; I/O or argument errors are logged and
                // handled as "no address".
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(),
                    1); // MaxResults
            } catch (IOException e) {
                GLogger.e(TAG, e);
            } catch (IllegalArgumentException e) {
                GLogger.e(TAG, e);
            }

            if (addresses != null && addresses.size() > 0) {
                Address addr = addresses.get(0);
                StringBuffer sb = new StringBuffer();
                // Locality is put in front only when sub-locality or thoroughfare is missing.
                // Parts are joined with no separator: locality "A", sub-locality "B", no
                // thoroughfare gives "AB"; all three present gives "BC".
                if ((addr.getSubLocality() == null || addr.getThoroughfare() == null)
                    && addr.getLocality() != null) {
                    sb.append(addr.getLocality());
                }

                if (addr.getSubLocality() != null) {
                    sb.append(addr.getSubLocality());
                }
                if (addr.getThoroughfare() != null) {
                    sb.append(addr.getThoroughfare());
                }

                // If all three parts are null, the result is an empty string rather than null.
                return sb.toString();
            }

            return null;
        }
    }// end of ReverseGeocodingTask
}
