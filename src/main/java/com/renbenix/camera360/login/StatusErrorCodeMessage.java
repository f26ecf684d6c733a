package com.renbenix.camera360.login;

import android.content.Context;

/**
 * Text for a status code of the account server. Each code the screens can show has a string named
 * status_errorcode&lt;code&gt; in the login resources.
 */
public class StatusErrorCodeMessage {

    private static final String PREFIX = "status_errorcode";

    private StatusErrorCodeMessage() {
    }

    /**
     * The text of the status, or null when the status has none, so the caller falls back to its
     * generic message.
     */
    public static String getServerStatusErrorMessage(Context context, int status) {
        int id = context.getResources().getIdentifier(PREFIX + status, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return context.getString(id);
    }
}
