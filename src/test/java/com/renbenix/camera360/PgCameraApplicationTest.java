package com.renbenix.camera360;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.renbenix.Camera360Lib.network.HttpRequestQueue;
import com.renbenix.camera360.adv.AdvertisementModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's path: the system creates the manifest's application and its onCreate runs to the end. */
@RunWith(RobolectricTestRunner.class)
public class PgCameraApplicationTest {

    @Test
    public void manifestApplicationIsCreatedAndItsMainProcessSetupCompletes() {
        // Robolectric builds the application that the manifest names, as the system does.
        PgCameraApplication app = (PgCameraApplication) RuntimeEnvironment.getApplication();
        assertSame(app, PgCameraApplication.getAppInstance());
        // Both are set inside the main-process branch, the request queue after the steps before it.
        assertNotNull(HttpRequestQueue.getInstance());
        assertNotNull(AdvertisementModel.getInstance());
    }
}
