/*
 * Posts a status-bar notification whose tap launches the given intent, reading the title, message
 * and id from that intent's own extras. Callers such as PushWebBean.notify set those extras under
 * KEY_TITLE, KEY_MSG and KEY_ID before calling showNotify. After posting, a show event with the
 * push id goes to Umeng statistics.
 */
package com.renbenix.camera360.push.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.ui.widget.R;

public final class PushNotify {

    private static final String TAG = "newpush";

    public static final String KEY_TITLE = "notify_title";

    public static final String KEY_MSG = "notify_msg";

    public static final String KEY_ID = "notify_id";

    private PushNotify() {
    }

    public static boolean showNotify(final Context context, final  Intent intent, final int requestCode,final String id) {
        String title;
        String msg;
        int notifyID;
        try {
            /* 从传递过来的intent中获取通知的相关数据 */
            title = intent.getStringExtra(KEY_TITLE);
            // A missing message becomes empty, and two newlines are appended either way. A missing
            // id falls back to 360000.
            msg = (intent.getStringExtra(KEY_MSG) == null ? "" : intent.getStringExtra(KEY_MSG)) + "\n\n";
            notifyID = intent.getIntExtra(KEY_ID, 360000);
        } catch (final Exception e) {
            e.printStackTrace();
            GLogger.e(TAG, "notify error: " + e);
            return false;
        }

        final NotificationManager mNotifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With the same requestCode, FLAG_UPDATE_CURRENT reuses the existing PendingIntent and
        // replaces its extras, so an older notification opens with the newer data.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        mBuilder.setContentIntent(contentIntent);

        final Notification notification = mBuilder.build();
        // These are plain assignments, so they replace the builder's flags and defaults: the
        // notification dismisses on tap and plays the default sound.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        mNotifyManager.notify(notifyID, notification);

        UmengStatistics.Push.pushShowMessage(id);
        return true;
    }
}
