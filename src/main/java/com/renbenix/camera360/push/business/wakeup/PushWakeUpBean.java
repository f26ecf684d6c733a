package com.renbenix.camera360.push.business.wakeup;

import android.content.Context;
import android.content.Intent;

import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.push.PushBean;
import com.renbenix.camera360.push.PushDataBean;
import com.renbenix.camera360.push.PushNotifyBean;
import com.renbenix.camera360.push.PushThread;
import com.renbenix.camera360.push.utils.PushNotify;
import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONObject;

/**
 * Payload of a wake-up push: like a plain push, its notification brings the user back to the app.
 * The data object carries nothing more, but must be valid JSON; it is shown without a network check.
 */
public class PushWakeUpBean implements PushDataBean {

    private static final String TAG = "newpush";

    /* 解析推送数据，失败时返回null */
    public static PushWakeUpBean getDataBean(String json) {
        try {
            new JSONObject(json);
            return new PushWakeUpBean();
        } catch (Exception e) {
            GLogger.i(TAG, "push error:" + e);
            return null;
        }
    }

    /**
     * Shows the notification; a tap starts the app's launcher screen. Returns PUSH_FAIL when the
     * push has no notification (show != 1) or it could not be shown.
     */
    public static int notify(Context context, PushBean pushBean, int notifyId) {
        PushNotifyBean notifyBean = pushBean.getNotifi();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (notifyBean == null || intent == null) {
            return PushThread.PUSH_FAIL;
        }
        intent.putExtra(PushNotify.KEY_TITLE, notifyBean.getTitle());
        intent.putExtra(PushNotify.KEY_MSG, notifyBean.getMsg());
        intent.putExtra(PushNotify.KEY_ID, notifyId);
        boolean result = PushNotify.showNotify(context, intent, notifyId, pushBean.getId());
        GLogger.i(TAG, "push_wakeup notify: " + result);
        if (result) {
            UmengStatistics.Push.pushWakeUp(0);
        }
        return result ? PushThread.PUSH_SUCCESS : PushThread.PUSH_FAIL;
    }
}
