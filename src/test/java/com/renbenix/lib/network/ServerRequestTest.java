/*
 * Local servers start once for the class. Each test begins with no shared Volley queue, and
 * tearDown stops whatever queue the test ended up with. Three tests call PhoneCheck.get with an
 * Outcome, and one sends an HttpStringRequest to a host that cannot resolve on a queue it installs
 * itself. await() pumps the main looper until the Outcome records an answer or 20 seconds pass.
 * Outcome also records which thread delivered the answer.
 */
package com.renbenix.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.renbenix.Camera360Lib.network.HttpRequestQueue;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.camera360.login.model.PhoneCheck;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Random;

import host.LocalServers;

/**
 * Server calls as the app makes them: a model future runs an API task, whose Volley request goes
 * out on the shared queue to the account server (local.AccountServer) and comes back on the main
 * thread, mapped by the model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerRequestTest {

    /**
     * Records the latest callback: done flips on success or error, and the value and exception
     * fields show which one it was.
     */
    private static class Outcome<T> extends AsyncResult<T> {
        boolean done;
        boolean onMainThread;
        T value;
        Exception error;

        @Override
        public void onSuccess(T t) {
            finish(t, null);
        }

        @Override
        public void onError(Exception e) {
            finish(null, e);
        }

        private void finish(T t, Exception e) {
            done = true;
            // This is true only when the callback runs on the main looper's thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            value = t;
            error = e;
        }
    }

    private Application mApp;

    @BeforeClass
    public static void startServers() {
        LocalServers.start();
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The queue is cleared so no queue from an earlier test is reused.
        HttpRequestQueue.setInstance(null);
    }

    @After
    public void tearDown() {
        // The queue may still be null if nothing in the test created one.
        RequestQueue queue = HttpRequestQueue.getInstance();
        if (queue != null) {
            queue.stop();
        }
        HttpRequestQueue.setInstance(null);
    }

    @Test
    public void answerComesBackOnTheMainThreadThroughTheModel() {
        // %08d zero-pads the random number, so the phone is always eleven digits, for example 139
        // followed by 00012345.
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        Outcome<Void> outcome = new Outcome<Void>();
        new PhoneCheck(mApp, phone).get(outcome);
        await(outcome);
        // not registered (10536) is a success for the phone check
        assertNull(outcome.error);
        assertTrue(outcome.onMainThread);
    }

    @Test
    public void aServerStatusTheModelRejectsArrivesAsFault() {
        Outcome<Void> outcome = new Outcome<Void>();
        // For "123" the server returns status 10535, which the model rejects and delivers as a
        // Fault carrying that status.
        new PhoneCheck(mApp, "123").get(outcome);
        await(outcome);
        assertTrue(String.valueOf(outcome.error), outcome.error instanceof Fault);
        assertEquals(10535, ((Fault) outcome.error).getStatus());
    }

    @Test
    public void aCancelledCallReportsNothing() throws Exception {
        Outcome<Void> outcome = new Outcome<Void>();
        PhoneCheck check = new PhoneCheck(mApp, "123");
        check.get(outcome);
        // The call is cancelled right after it is sent. await is not used because it would fail on
        // no answer; instead the looper is pumped for 1.5 s and neither callback may run.
        check.cancel(true);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(outcome.done);
    }

    @Test
    public void anUnreachableHostIsReportedToTheRequest() {
        // This test installs a fresh Volley queue itself instead of relying on the shared one.
        HttpRequestQueue.setInstance(com.android.volley.toolbox.Volley.newRequestQueue(mApp));
        final Outcome<String> outcome = new Outcome<String>();
        // The .invalid top-level domain is reserved and never resolves, so Volley reports a
        // NoConnectionError.
        new HttpStringRequest("http://nowhere.invalid/") {
            @Override
            protected void onResponse(String response) {
                outcome.onSuccess(response);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                outcome.onError(error);
            }
        }.execute();
        await(outcome);
        assertTrue(String.valueOf(outcome.error), outcome.error instanceof NoConnectionError);
        assertSame(null, outcome.value);
    }

    /**
     * The thread sleeps 10 ms between idles. An interrupt becomes an AssertionError because await
     * declares no checked exception.
     */
    private static void await(Outcome<?> outcome) {
        long end = System.currentTimeMillis() + 20000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer", outcome.done);
    }
}
