/*
 * Routes a parsed push message to the handler for its type, using the service it was built with as
 * the Android context. dealPushMessage is the entry point: it resolves the weakly held service,
 * and dealNotify then picks a handler, draws a random notification id and, for most types, checks
 * connectivity first. The ConnectivityManager is fetched once in the constructor. clear drops both
 * references, after which every message returns 0.
 */
package com.renbenix.camera360.push;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.push.business.activity.PushActivityBean;
import com.renbenix.camera360.push.business.dialog.PushDialogBean;
import com.renbenix.camera360.push.business.scene.PushSceneBean;
import com.renbenix.camera360.push.business.simple.PushSimpleBean;
import com.renbenix.camera360.push.business.theme.PushThemeBean;
import com.renbenix.camera360.push.business.update.PushUpdateBean;
import com.renbenix.camera360.push.business.wakeup.PushWakeUpBean;
import com.renbenix.camera360.push.business.web.PushWebBean;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Random;

public class PushCenter {

    private static final String TAG = "newpush";

    /**
     * Held weakly so this object does not keep a destroyed service alive; once the service is
     * collected, dealPushMessage returns 0.
     */
    private WeakReference<PushService> serviceRef = null;
    private ConnectivityManager cm = null;

    public PushCenter(WeakReference<PushService> ref) {
        serviceRef = ref;
        // With no reference, or with a reference whose service is already gone, cm stays null, and
        // network() then reports false for this object's whole life.
        if (ref == null) {
            cm = null;
        } else {
            Context context = ref.get();
            if (context == null) {
                return;
            }

            cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    private int dealNotify(Context mContext, PushBean bean) {

        int pushType = bean.getType();
        // A fresh id for each message, from 0 up to the bound, passed on to the handler.
        int notifyId = new Random().nextInt(2030043135);
        GLogger.i(TAG, "notifyId: " + notifyId);
        GLogger.i(TAG, "pushType: " + pushType);
        // Without a network, web and scene return 0, while dialog, activity, theme, update and
        // unknown types return 2. Simple and wake-up run with no network check. Web returns 1
        // after notifying rather than passing on a handler result.
        switch (pushType) {
        case PushBean.PUSH_TYPE_WEB:
            GLogger.i(TAG, "web push");
            if (network()) {
                // The statistics call runs only for web, dialog and activity, each passing its
                // matching type code.
                UmengStatistics.Push.pushWeb(2);
                PushWebBean.notify(mContext, bean, notifyId);
            } else {
                return 0;
            }
            return 1;

        case PushBean.PUSH_TYPE_DIALOG:
            GLogger.i(TAG, "dialog push");
            if (network()) {
                UmengStatistics.Push.pushDialog(3);
                return PushDialogBean.notify(mContext, bean, notifyId);
            }
            return 2;

        case PushBean.PUSH_TYPE_ACTIVITY:
            GLogger.i(TAG, "activity push");
            if (network()) {
                UmengStatistics.Push.pushOpenActivity(4);
                return PushActivityBean.notify(mContext, bean, notifyId);
            }
            return 2;

        case PushBean.PUSH_TYPE_SIMPLE:
            return PushSimpleBean.notity(mContext, bean, notifyId);

        case PushBean.PUSH_TYPE_SCENE:
            GLogger.i(TAG, "scene push");
            if (network()) {
                return PushSceneBean.notify(mContext, bean, notifyId);
            }
            return 0;

        case PushBean.PUSH_TYPE_THEME:
            GLogger.i(TAG, "theme push");
            if (network()) {
                return PushThemeBean.notify(mContext, bean, notifyId);
            }
            return 2;

        case PushBean.PUSH_TYPE_UPDATE:
            GLogger.i(TAG, "update push");
            if (network()) {
                return PushUpdateBean.notify(mContext, bean, notifyId);
            }
            return 2;

        case PushBean.PUSH_TYPE_WAKEUP:
            GLogger.i(TAG, "wake up push");
            return PushWakeUpBean.notify(mContext, bean, notifyId);

        default:
            return 2;
        }
    }

    private boolean network() {
        return cm == null ? false : NetworkUtils.isAvailableNetWork(cm);
    }

    public void clear() {
        serviceRef = null;
        cm = null;
    }

    public int dealPushMessage(PushBean pushBean) {
        GLogger.i(TAG, "push center start");
        if (serviceRef == null || serviceRef.get() == null) {
            return 0;
        }

        return dealNotify(serviceRef.get(), pushBean);
    }
}
