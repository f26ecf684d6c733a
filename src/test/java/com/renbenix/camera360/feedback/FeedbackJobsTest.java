/*
 * Robolectric tests drive the personal center's messages and feedback screen as a user would.
 * open() marks Wi-Fi as the active network, starts PersonalCenterActivity through AppHost and taps
 * through to Camera360FeedbackActivity. send() types into the reply field and taps send, and
 * rows() reads what the list's adapter holds. answer() posts a reply to the feedback server over
 * HTTP, so the first test needs network access to that server.
 */
package com.renbenix.camera360.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.push.utils.PushPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.AppHost;
import mineRio.Android.Camera360.R;

/**
 * Messages and feedback from the personal center: feedback goes to the feedback server, the
 * support's answer comes back with the next exchange; an empty text is not sent, and a refused
 * upload is sent once more after five seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void feedbackIsSentAndTheSupportAnswerShows() throws Exception {
        final AppHost host = open();
        // longer than the field: its row, which reuses the field's id, is larger than the field
        String flash = "The flash does not fire at night, in any mode, whether it is set to on or to auto";
        // The trailing space is sent but the expected row has none, so the text is trimmed before
        // it shows.
        send(host, flash + " ");
        assertTrue(host.waitFor(30000, () -> rows(host).contains("me: " + flash)));
        // After a send the reply field is expected to be empty.
        assertEquals("", ((EditText) host.top().findViewById(R.id.umeng_fb_reply_content)).getText().toString());

        // The device is named by the IMEI kept in PushPreference, with "" as the default when none
        // is stored.
        answer(new PushPreference(mApp).getString(PushPreference.IMEI, ""), "Please turn the flash on in the menu");
        send(host, "Thanks");
        assertTrue(host.waitFor(30000, () -> rows(host).contains("Camera360: Please turn the flash on in the menu")));
        // Index 0 checks the order: the first feedback stays the oldest row after the answer and
        // the second send arrive.
        assertEquals("me: " + flash, rows(host).get(0));
        assertTrue(rows(host).contains("me: Thanks"));
    }

    @Test
    public void anEmptyTextIsNotSent() {
        AppHost host = open();
        send(host, "");
        host.settle(1500);
        // With no dialog and no rows, an empty text is stopped before any dialog or upload starts.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(rows(host).isEmpty());
    }

    @Test
    public void aRefusedUploadIsSentOnceMoreAfterFiveSeconds() {
        final AppHost host = open();
        // The toast count is taken as a baseline because ShadowToast may already hold toasts shown
        // before this test.
        final int before = ShadowToast.shownToastCount();
        // trimmed to nothing, which the server refuses
        send(host, "   ");
        assertTrue(host.waitFor(30000, () -> ShadowToast.shownToastCount() == before + 1));
        assertEquals(mApp.getString(R.string.feedback_upload_fail), ShadowToast.getTextOfLatestToast());
        // The clock moves forward by the five-second retry delay, so the second failure toast
        // comes from the retry.
        host.advance(5000);
        assertTrue(host.waitFor(30000, () -> ShadowToast.shownToastCount() == before + 2));
        // A further minute with no third toast shows that the upload is retried once and not
        // again.
        host.advance(60000);
        host.settle(1500);
        assertEquals(before + 2, ShadowToast.shownToastCount());
        assertTrue(rows(host).isEmpty());
    }

    /** An adapter made with the messages shows them before any data setter runs. */
    @Test
    public void anAdapterMadeWithMessagesShowsThem() {
        CMessage m = new CMessage();
        m.type = CMessage.TYPE_FEEDBACK;
        m.feedbackData = new Camera360FeedbackData("Hello", "me", 1000L, 0);
        ListView list = new ListView(mApp);
        list.setAdapter(new Camera360FeedbackAdapter(mApp, Collections.singletonList(m)));
        // The adapter is built with one message and no setter call, so a count of 1 proves it
        // shows messages from construction.
        assertEquals(1, list.getCount());
    }

    private AppHost open() {
        // the device is on Wi-Fi
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        AppHost host = AppHost.start(new Intent(mApp, PersonalCenterActivity.class));
        host.tap("option_msg_and_feedback");
        host.top(Camera360FeedbackActivity.class);
        return host;
    }

    private static void send(AppHost host, String text) {
        host.type("umeng_fb_reply_content", text);
        host.tap("umeng_fb_send");
    }

    /** The feedback rows the list shows, as "name: text", oldest first. */
    private static List<String> rows(AppHost host) {
        ListAdapter adapter = ((ListView) host.top().findViewById(R.id.umeng_fb_reply_list)).getAdapter();
        List<String> rows = new ArrayList<String>();
        // Before the list has an adapter, rows() returns an empty list instead of throwing, so the
        // waitFor polls keep running.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            CMessage m = (CMessage) adapter.getItem(i);
            // Rows of TYPE_CAMERA360_MESSAGE are skipped; every other message is read through its
            // feedbackData as "name: text".
            if (m.type != CMessage.TYPE_CAMERA360_MESSAGE) {
                rows.add(m.feedbackData.getName() + ": " + m.feedbackData.getMessage());
            }
        }
        return rows;
    }

    /** The support team answers that device on the feedback server. */
    private static void answer(String eid, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://feedback.vendor.example/api/feedback/reply").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        // Each value is URL-encoded twice: a space becomes "+" on the first pass and "%2B" on the
        // second.
        out.write(("eid=" + enc(enc(eid)) + "&msg=" + enc(enc(text))).getBytes(StandardCharsets.UTF_8));
        out.close();
        // Any status other than 200 fails the test before the next send.
        assertEquals(200, c.getResponseCode());
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
