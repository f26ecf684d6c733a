/*
 * Runs four push scenarios with the default time zone shifted so that it is about 15:00 locally.
 * Each test starts an activity, has PushMessages build a message (id, type, validity window in
 * days, data), and delivers it through the host. It then inspects notifications, the waiting queue
 * on disk, the activity stack or the recorded downloads. The zone found when the test instance is
 * created is put back in @After, so the shifted zone does not carry into other tests run in the
 * same JVM.
 */
package com.renbenix.camera360.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.downLoad.SystemDownloads;
import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.push.business.activity.PushActivity;
import com.renbenix.camera360.updateOnline.PushUpdateDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import host.AppHost;
import mineRio.Android.Camera360.activity.CameraActivity;
import mineRio.Android.Camera360.activity.CameraMainActivity;

/**
 * Push messages in the day (09:00-22:00): an activity push becomes a notification that opens its
 * screen, whose button opens the camera; a dialog push shows its dialog when the gallery opens; a
 * message only shows between its from and to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Captured when the instance is built, before the test changes the zone. JUnit creates a new
     * instance for each test, so each test restores its own starting zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void anActivityPushShowsItsScreenAndOpensTheCamera() throws Exception {
        // A mid-afternoon hour lies inside the daytime window, so the push is handled at once
        // rather than queued.
        TimeZone.setDefault(PushMessages.zoneAt(15));
        final AppHost host = AppHost.start(new Intent(mApp, PersonalCenterActivity.class));
        JSONObject data = new JSONObject().put("title", "Summer frames").put("msg", "New frames for the summer")
                .put("image", "http://adv.service.example/images/push-summer_600x300.png")
                .put("link", "http://adv.service.example/pages/summer.html").put("actId", "1001");
        // A window from one day ago to one day ahead makes the message current. Its notification
        // title is "Title " plus the id, which is what the lookups below match.
        PushMessages.deliver(host, PushMessages.message("act-1", PushBean.PUSH_TYPE_ACTIVITY, -1, 1, data));
        // the screen's picture is downloaded and the theme fetched first
        assertTrue(host.waitFor(60000, () -> PushMessages.notification("Title act-1") != null));

        // Firing the notification's content intent is what a tap on it does.
        PushMessages.notification("Title act-1").contentIntent.send();
        host.idle();
        PushActivity screen = host.top(PushActivity.class);
        assertEquals("Summer frames", ((TextView) host.find("tv_push_theme_details_title")).getText().toString());
        // The detail text is the message and the link on separate lines.
        assertEquals("New frames for the summer\nhttp://adv.service.example/pages/summer.html",
                ((TextView) host.find("tv_push_theme_details")).getText().toString());
        assertEquals(View.VISIBLE, host.find("iv_push_theme_details").getVisibility());

        host.tap("btn_push_theme_details_use");
        // Using the theme must finish the push screen and leave the camera main screen on top.
        assertTrue(screen.isFinishing());
        host.top(CameraMainActivity.class);
    }

    @Test
    public void aDialogPushShowsItsDialogWhenTheGalleryOpens() throws Exception {
        TimeZone.setDefault(PushMessages.zoneAt(15));
        final AppHost host = AppHost.start(new Intent(mApp, CameraActivity.class));
        JSONObject data = new JSONObject().put("title", "Version 9.9").put("msg", "Faster saving")
                .put("link", "http://update.example/Camera360_9.9.apk").put("versionCode", 9999);
        PushMessages.deliver(host, PushMessages.message("dialog-1", PushBean.PUSH_TYPE_DIALOG, -1, 1, data));

        // the home screen's gallery button
        host.tap("hexagon_left_right");
        host.top(GalleryActivity.class);
        // Robolectric keeps only the latest dialog, so the update dialog must be the last one
        // created once the gallery is open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PushUpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Version 9.9", ((TextView) host.find("update_version")).getText().toString());
        assertEquals("Faster saving", ((TextView) host.find("update_detail")).getText().toString());
    }

    @Test
    public void aMessageShowsOnlyBetweenItsFromAndTo() throws Exception {
        TimeZone.setDefault(PushMessages.zoneAt(15));
        final AppHost host = AppHost.start(new Intent(mApp, PersonalCenterActivity.class));
        // Three plain messages: one whose window ended a day ago, one that starts tomorrow, and
        // one that is current. Only the current one may notify.
        PushMessages.deliver(host, PushMessages.message("old", PushBean.PUSH_TYPE_SIMPLE, -3, -1, new JSONObject()));
        PushMessages.deliver(host, PushMessages.message("later", PushBean.PUSH_TYPE_SIMPLE, 1, 3, new JSONObject()));
        PushMessages.deliver(host, PushMessages.message("now", PushBean.PUSH_TYPE_SIMPLE, -1, 1, new JSONObject()));
        // Waits for the current message's notification and for the future message to be written to
        // the queue. settle then gives any late notification of the others time to appear before
        // the null checks run.
        assertTrue(host.waitFor(20000, () -> PushMessages.notification("Title now") != null
                && PushMessages.waiting("later") != null));
        host.settle(1000);
        assertNull(PushMessages.notification("Title old"));
        assertNull(PushMessages.notification("Title later"));
        // An expired message must leave no queue file at all.
        assertNull(PushMessages.waiting("old"));
        // waiting() finds the file by its _later.json suffix, and the file name must begin with
        // 00.
        assertTrue(PushMessages.waiting("later").getName().startsWith("00"));

        // a plain push opens the app
        Notification now = PushMessages.notification("Title now");
        PushMessages.notification("Title now").contentIntent.send();
        host.idle();
        assertNotNull(now);
        host.top(CameraMainActivity.class);
    }

    /** An update push: UpdateService downloads the new APK, checks its MD5 and hands it to the installer. */
    @Test
    public void anUpdatePushDownloadsTheNewApk() throws Exception {
        TimeZone.setDefault(PushMessages.zoneAt(15));
        // A 30000-byte APK with one non-zero byte, registered as release 701 before the app
        // starts.
        byte[] apk = new byte[30000];
        apk[9] = 4;
        SystemDownloads.release(701, "7.0.1", 0, apk);
        final AppHost host = AppHost.start(new Intent(mApp, PersonalCenterActivity.class));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x keeps the leading
        // zeros, giving 32 lowercase hex digits.
        String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(apk)));
        // The finally block withdraws the recorded downloads whether or not the wait succeeds.
        try {
            PushMessages.deliver(host, PushMessages.message("update-1", PushBean.PUSH_TYPE_UPDATE, -1, 1,
                    new JSONObject().put("link", "http://update.example/files/701.apk").put("md5", md5)));
            assertTrue(host.waitFor(20000, () -> SystemDownloads.installer(host) != null));
        } finally {
            SystemDownloads.withdrawAll();
        }
        // The installer intent's data points at the downloaded file. It must carry the link's last
        // path segment as its name and match the release byte for byte.
        File file = new File(SystemDownloads.installer(host).getData().getPath());
        assertEquals("701.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
