/*
 * Drives the process-wide PGLocationManager under Robolectric. One test grants location
 * permissions, enables the shadow GPS provider, starts the manager and feeds a fix through the
 * shadow LocationManager. The other asks for the address of a point and waits for the callback.
 * Callbacks arrive only when the main looper is idled, so both tests pump it. setUp and tearDown
 * stop and destroy the singleton because its state would otherwise carry over between tests.
 */
package com.renbenix.lib.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.location.service.AbstractLocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The camera's location: the manager runs the location service; a fix becomes the current
 * location, and street addresses are looked up in the background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PGLocationManagerTest {

    /** The service is one for the process: a camera screen of an earlier test may have left it bound to its app. */
    @Before
    public void setUp() {
        // stop is called only on a started manager, but destroy always runs.
        if (PGLocationManager.getInstance().isStarted()) {
            PGLocationManager.getInstance().stop();
        }
        PGLocationManager.getInstance().destroy();
    }

    @After
    public void tearDown() {
        PGLocationManager.getInstance().stop();
        PGLocationManager.getInstance().destroy();
    }

    @Test
    public void aFixBecomesTheLocationAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted and the GPS provider is enabled before start, so the service can
        // subscribe to GPS updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        PGLocationManager manager = PGLocationManager.getInstance();
        manager.init(app);
        manager.start();
        assertTrue(manager.isStarted());
        // Before any fix arrives, the current location is null.
        assertNull(manager.getLocation());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // The simulated fix is queued, and idling the main looper delivers it before the location
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        PGLocation location = manager.getLocation();
        assertEquals(31.25, location.getLatitude(), 1e-9);
        assertEquals(121.5, location.getLongitude(), 1e-9);
        // the last fix is kept for the next start
        assertEquals("31.25", app.getSharedPreferences("pref_last_known_location", Context.MODE_PRIVATE)
                .getString("lat", null));
    }

    @Test
    public void anAddressLookupThatFindsNothingSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PGLocationManager manager = PGLocationManager.getInstance();
        manager.init(app);
        PGLocation loc = new PGLocation(LocationManager.GPS_PROVIDER);
        loc.setLatitude(0.5);
        loc.setLongitude(0.5);
        // Integer.MIN_VALUE marks that no callback has run yet. The array lets the anonymous
        // callback write the result.
        final int[] code = {Integer.MIN_VALUE};
        manager.requestAddress(loc, new IPGLocationManager.Callback() {
            @Override
            public void onLocationResult(int c, String msg, PGLocation location) {
                code[0] = c;
            }
        });
        // The lookup answers asynchronously. The loop idles the main looper every 10 ms and stops
        // at the first result or after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (code[0] == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // For this point the callback reports CODE_NO_ADDRESS, and no address is set on the
        // location.
        assertEquals(AbstractLocationService.CODE_NO_ADDRESS, code[0]);
        assertNull(loc.getAddress());
    }
}
