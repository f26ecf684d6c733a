package us.renbenix.androidsdk.pgedit;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * The editor's log: messages go to GLogger under one tag while PGEditConstants.SHOW_LOG is on.
 */
public class PGSDKLog {

    private static final String TAG = "PGEditSDK";

    public static void i(String msg) {
        if (PGEditConstants.SHOW_LOG) {
            GLogger.i(TAG, msg);
        }
    }
}
