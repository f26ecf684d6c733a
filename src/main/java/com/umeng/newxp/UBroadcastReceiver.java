/*
 * Turns a broadcast's integer action code into a call to onShow or onDismiss, which are empty
 * hooks for a subclass to override.
 */
package com.umeng.newxp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.newxp.common.CommonKeys;

public class UBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key yields -1, which matches neither case, so nothing runs.
        int dgAction = intent.getExtras().getInt(
                CommonKeys.broadcastActionKey, -1);

        switch (dgAction) {
            case CommonKeys.showAction:
                onShow();
                break;
            case CommonKeys.dismissAction:
                onDismiss();
                break;
        }
    }

    public void onShow() {
    }

    public void onDismiss() {
    }
}
