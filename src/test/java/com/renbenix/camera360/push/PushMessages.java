package com.renbenix.camera360.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renbenix.camera360.push.utils.PushUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import host.AppHost;

/** The push provider's side for the push tests: the messages it sends (the host's PushSdk hands them to the app). */
final class PushMessages {

    private static final long DAY = 24L * 3600 * 1000;

    private PushMessages() {
    }

    /** A zone in which it is now about that hour (whole-hour offset, so within half an hour). */
    static TimeZone zoneAt(int hour) {
        long now = System.currentTimeMillis();
        long shift = Math.floorMod(hour * 3600000L - now % DAY, DAY);
        int hours = (int) Math.round(shift / 3600000.0);
        if (hours > 12) {
            hours -= 24;
        }
        return new SimpleTimeZone(hours * 3600000, "push-test");
    }

    /** A message of that type, valid from fromDays to toDays from now, with a notification. */
    static String message(String id, int type, int fromDays, int toDays, JSONObject data) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        return new JSONObject()
                .put("id", id)
                .put("type", String.valueOf(type))
                .put("from", f.format(new Date(now + fromDays * DAY)))
                .put("to", f.format(new Date(now + toDays * DAY)))
                .put("show", "1")
                .put("notify", new JSONObject().put("title", "Title " + id).put("msg", "Message " + id))
                .put("data", data)
                .toString();
    }

    /** The message arrives as the push SDK hands it to the app. */
    static void deliver(AppHost host, String payload) {
        host.push(payload);
        // one message at a time: the push service stops when it has dealt with what it holds
        assertTrue(host.waitFor(60000, () -> host.service(PushService.class) == null));
    }

    static Notification notification(String title) {
        Application app = RuntimeEnvironment.getApplication();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    /** The queue of messages waiting for their time: push/activity in the external cache. */
    static File waiting(String id) {
        File dir = new File(PushUtils.getExternalCacheDir(RuntimeEnvironment.getApplication()), "push/activity");
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith("_" + id + ".json")) {
                return f;
            }
        }
        return null;
    }
}
