/*
 * Listens for broadcasts whose action equals SAVE_SHARE_PREFERENCE and branches on their integer
 * save_type extra. Each of the two known codes, and any other value, ends in a plain break.
 */
package com.renbenix.camera360.cloud.html5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SaveSharedPreferences extends BroadcastReceiver {

    /**
     * An intent must carry exactly this action string before onReceive looks at its extra.
     */
    public static final String SAVE_SHARE_PREFERENCE = "mineRio.Android.Camera360.SAVE_SHARE_PREFERENCE";

    public static final String SAVE_TYPE = "save_type";

    /**
     * 01 and 02 are octal literals, equal to 1 and 2.
     */
    public static final int SAVE_LASTEST_UPLOAD_TIME = 01;

    public static final int SAVE_UPLOADED_COUNT      = 02;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing extra reads as -1, which falls to the default branch.
        int type = intent.getIntExtra(SAVE_TYPE, -1);
        if (SAVE_SHARE_PREFERENCE.equals(action)) {
            switch (type) {
            case SAVE_LASTEST_UPLOAD_TIME:
                break;

            case SAVE_UPLOADED_COUNT:
                break;

            default:
                break;
            }
        }
    }
}
