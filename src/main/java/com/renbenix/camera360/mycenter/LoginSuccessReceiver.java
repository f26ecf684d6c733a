/*
 * On a login-success broadcast, asks the shared PGMessageManager to update with a null argument
 * and then to initialize user preferences, in that order.
 */
package com.renbenix.camera360.mycenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginSuccessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PGMessageManager.getInstance().update(null);
        PGMessageManager.getInstance().initUserPreference();
    }
}
