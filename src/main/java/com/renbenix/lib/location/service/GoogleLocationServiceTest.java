/*
 * Instrumentation tests that drive the shared GoogleLocationService singleton with the target
 * app's Context. Each test starts from setUp's init, which is skipped if the instance is already
 * initialized, and tearDown stops location updates.
 */
package com.renbenix.lib.location.service;

import android.content.Context;
import android.location.LocationManager;
import android.test.InstrumentationTestCase;

public class GoogleLocationServiceTest extends InstrumentationTestCase {
    public static final String TAG = GoogleLocationServiceTest.class.getSimpleName();
    
    private GoogleLocationService mService;
    private Context mContext;

    @Override
    public void setUp() throws Exception {
        super.setUp();
        mContext = getInstrumentation().getTargetContext();
        mService = GoogleLocationService.getInstance();
        mService.init(mContext);
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        mService.stop();
    }

    
    public void testDestroyService() {
        mService.destroy();
        // destroy resets the initialized flag, so the next setUp runs init again with a fresh
        // Context.
        assertNull(mService.getLocation());
    }

    public void testGetServiceName() {
        // Expects the simple class name, which the constructor stores in mName.
        assertEquals("GoogleLocationService", mService.getServiceName());
    }

    public void testStop() {
        mService.start();
        mService.stop();
        assertFalse(mService.isStarted());
    }

    public void testTryAnotherProvider() {
        // Passes only if both GPS and network providers exist on the device; otherwise the request
        // throws and the current provider is left unchanged.
        mService.tryAnotherProvider(LocationManager.GPS_PROVIDER, true, true);
        assertEquals(LocationManager.NETWORK_PROVIDER, mService.getCurProvider());
        
        mService.tryAnotherProvider(LocationManager.NETWORK_PROVIDER, true, true);
        assertEquals(LocationManager.GPS_PROVIDER, mService.getCurProvider());
    }

}
