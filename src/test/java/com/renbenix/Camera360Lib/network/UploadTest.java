/*
 * Makes a real Order.create() upload against the local servers, which start once for the class,
 * with a 300 KB random file as the order's photo. Results come back as callbacks on the main
 * looper, so the test idles that looper in a loop until success or error arrives or 20 seconds
 * pass. tearDown stops the shared request queue and clears the singleton.
 */
package com.renbenix.Camera360Lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.renbenix.camera360.IDPhoto.model.IDPhoto;
import com.renbenix.camera360.order.model.Order;
import com.renbenix.lib.os.AsyncResult;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import host.LocalServers;

/**
 * A multipart upload as the app makes one: creating a print order sends the photos with the
 * order's fields to the order server (local.OrderServer) and reports the upload's progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploadTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @BeforeClass
    public static void startServers() {
        LocalServers.start();
    }

    @After
    public void tearDown() {
        RequestQueue queue = HttpRequestQueue.getInstance();
        if (queue != null) {
            queue.stop();
        }
        // Clearing the singleton after stopping it keeps the next test from being handed a stopped
        // queue.
        HttpRequestQueue.setInstance(null);
    }

    @Test
    public void orderUploadReportsProgressUpToTheWholeBody() throws Exception {
        File photo = mTmp.newFile("photo.jpg");
        // Seeding with 1 gives the same 300 KB of bytes on every run.
        byte[] data = new byte[300 * 1024];
        new Random(1).nextBytes(data);
        FileOutputStream out = new FileOutputStream(photo);
        out.write(data);
        out.close();
        IDPhoto passport = new IDPhoto();
        passport.productId = "passport-1inch";
        passport.itemCount = 2;
        passport.savePath = photo.getPath();

        Order order = new Order(RuntimeEnvironment.getApplication());
        order.mInfo.mPassportList = Collections.singletonList(passport);
        final List<Integer> progress = new ArrayList<Integer>();
        // Slot 0 takes the success info and slot 1 the error; an array lets the anonymous callback
        // write them.
        final Object[] outcome = new Object[2];
        order.create().get(new AsyncResult<Order.Info>() {
            @Override
            public void onSuccess(Order.Info info) {
                outcome[0] = info;
            }

            @Override
            public void onError(Exception e) {
                outcome[1] = e;
            }

            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        });
        // Robolectric's main looper does not run by itself, so idle() delivers the posted
        // callbacks, and the 10 ms sleep gives the network threads time between rounds.
        long end = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && outcome[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The error's text is the assertion message, so a failure shows why; it reads "null" when
        // there was no error.
        assertNull(String.valueOf(outcome[1]), outcome[1]);
        assertTrue("no answer", outcome[0] != null);
        Order.Info info = (Order.Info) outcome[0];
        assertFalse(info.mOrderId == null || info.mOrderId.isEmpty());
        // Besides a non-empty order id, the answer must have status 1.
        assertEquals(1, info.mStatus);
        assertFalse(progress.isEmpty());
        // Progress may repeat values but must never go down, and its last report must be exactly
        // 100.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }
}
