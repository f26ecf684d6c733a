package com.renbenix.camera360.push;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renbenix.camera360.camera.activity.PersonalCenterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

import host.AppHost;

/**
 * At night (outside 09:00-22:00) a push waits in the queue. PushThread reads the zone once, so this
 * runs in a sandbox of its own (its own instrumentation), with a zone where it is 03:00 now.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renbenix.camera360.push")
public class PushNightTest {

    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void aPushAtNightWaitsInTheQueue() throws Exception {
        TimeZone.setDefault(PushMessages.zoneAt(3));
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        PushMessages.deliver(host, PushMessages.message("night", PushBean.PUSH_TYPE_SIMPLE, -1, 1, new JSONObject()));
        assertTrue(host.waitFor(20000, () -> PushMessages.waiting("night") != null));
        host.settle(1000);
        assertNull(PushMessages.notification("Title night"));
        assertTrue(PushMessages.waiting("night").getName().startsWith("00"));
    }
}
