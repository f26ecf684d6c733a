/*
 * Drives the feedback screen end to end. A statistics event is sent while the screen is up, the
 * log view is polled until a push entry appears, and then the entry text and the log file name are
 * checked before clearing empties the view.
 */
package com.renbenix.camera360.lib.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.renbenix.camera360.FeedbackActivity;
import com.renbenix.camera360.lib.umeng.UmengStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/**
 * The feedback log: an event that UmengStatistics sends is written by FLogger's manager to the
 * log file, which FeedbackActivity shows and clears.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackLogTest {

    @Test
    public void anEventIsLoggedShownAndCleared() {
        final AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        UmengStatistics.Push.pushWeb(2);
        // Each poll taps the generate button again before reading, for up to ten seconds, because
        // one tap straight after the push could show the log before the entry is in it.
        assertTrue(host.waitFor(10000, () -> {
            host.tap("btn_genlog");
            return text(host).contains("push eid:");
        }));
        // The whole log text is the failure message, so a miss shows what was written; item:2
        // matches the argument given to pushWeb.
        assertTrue(text(host), text(host).contains("event_id:id_9_1 item:2"));
        assertEquals("feedback_common.log", ((TextView) host.find("tv_logname")).getText().toString());

        host.tap("btn_clear_log");
        assertEquals("", text(host));
    }

    private static String text(AppHost host) {
        return ((TextView) host.find("tv_log")).getText().toString();
    }
}
