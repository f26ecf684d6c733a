/*
 * Starts or stops cloud uploading by sending CloudShareService an intent whose CLOUD_STYLE extra
 * is CSS_STARTUPLOAD or CSS_STOPUPLOAD. changePower chooses between the two from the HelperConsole
 * battery check. A start also arms a repeating wake-up alarm that broadcasts to
 * CloudShareServiceReceiver. When HelperConsole says uploading is not allowed, no service is
 * started and the preparing status is recorded through CloudUploadStatusManager instead.
 */
package com.renbenix.camera360.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renbenix.camera360.cloud.service.CloudShareService;
import com.renbenix.camera360.cloud.service.CloudShareServiceReceiver;

import org.renbenix.cloudshare.support.HelperConsole;

public class CloudServiceManager {
    public static final String TAG = "CloudServiceManager";
    public static final String CLOUD_STYLE = "cloud_style";
    /**
     * These values travel in the CLOUD_STYLE extra so that the one service can tell a start
     * request from a stop request.
     */
    public static final int CSS_STARTUPLOAD = 2;
    public static final int CSS_STOPUPLOAD = 3;

    public static void changePower(Context context) {
        if (!HelperConsole.getCurrentBattyEnable(context)) {
            stopCloudUpload(context);
        } else {
            startCloudUpload(context);
        }
    }

    public static void startAlarmManager(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CloudShareServiceReceiver.class);
        intent.setAction("mineRio.Android.Camera360.UPLOAD_TIME");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // The first alarm fires 300000 ms (five minutes) from now and then repeats every five
        // minutes, with RTC_WAKEUP waking the device for it.
        long initTime = System.currentTimeMillis() + 300000L;
        am.setRepeating(AlarmManager.RTC_WAKEUP, initTime, 300000L, pi);
    }

    public static void startCloudUpload(Context context) {
        if (HelperConsole.isCanUpload(context)) {
            Intent intent = new Intent(context, CloudShareService.class);
            intent.putExtra(CLOUD_STYLE, CSS_STARTUPLOAD);
            context.startService(intent);
            startAlarmManager(context);
        } else {
            CloudUploadStatusManager.getInstance().setStatus(context, CloudUploadStatusManager.STATUS_PREPARING, null);
        }
    }

    public static void stopCloudUpload(Context context) {
        Intent intent = new Intent(context, CloudShareService.class);
        intent.putExtra(CLOUD_STYLE, CSS_STOPUPLOAD);
        context.startService(intent);
    }
}
