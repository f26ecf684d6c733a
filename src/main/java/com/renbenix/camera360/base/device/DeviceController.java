/*
 * Vibrates the device with a pattern when a vibrator service is present; repeat follows Vibrator
 * rules, where -1 plays the pattern once and an index loops from that position.
 */
package com.renbenix.camera360.base.device;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public final class DeviceController {

    public static void vibrate(Context context, long[] pattern, int repeat) {

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        boolean isSupportVibrate = vibrator != null;
        Log.v("Test", "Vibrate: isSupportVibrate:" + isSupportVibrate);
        if (isSupportVibrate) {
            vibrator.vibrate(pattern, repeat);
        }
    }
}
