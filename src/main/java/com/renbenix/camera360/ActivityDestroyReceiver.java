package com.renbenix.camera360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Lets screens close themselves when the camera is started again from another screen:
 * notifyActivityDestroy tells every registered screen, whose observer then finishes it.
 */
public class ActivityDestroyReceiver extends BroadcastReceiver {

    public static final String ACTION_ACTIVITY_DESTROY = "com.renbenix.camera360.ACTION_ACTIVITY_DESTROY";

    /**
     * Told when the screens above the camera are to close.
     */
    public interface IActivityDestroyObserver {
        void onActivityDestroy(Intent intent);
    }

    private IActivityDestroyObserver mObserver;

    /**
     * Tells every registered observer, in the app's process.
     */
    public static void notifyActivityDestroy(Context context) {
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(new Intent(ACTION_ACTIVITY_DESTROY));
    }

    public void registerCallback(Context context, IActivityDestroyObserver observer) {
        mObserver = observer;
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(this, new IntentFilter(ACTION_ACTIVITY_DESTROY));
    }

    public void unregisterCallback(Context context) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(this);
        mObserver = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mObserver != null) {
            mObserver.onActivityDestroy(intent);
        }
    }
}
