package com.renbenix.camera360.push.business.update;

import android.content.Context;
import android.content.Intent;

import com.renbenix.camera360.push.PushBean;
import com.renbenix.camera360.push.PushDataBean;
import com.renbenix.camera360.push.PushThread;
import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONObject;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;

/**
 * Payload of an update push: the new APK's link and MD5. notify hands the link to UpdateService,
 * which downloads it with a progress notification, checks the MD5 and offers the install.
 */
public class PushUpdateBean implements PushDataBean {

    private static final String TAG = "newpush";
    public static final String KEY_LINK = "link";
    public static final String KEY_MD5 = "md5";

    private String link = null;
    private String md5 = null;

    /* 解析推送数据，link 或 md5 缺失时返回null */
    public static PushUpdateBean getDataBean(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            PushUpdateBean bean = new PushUpdateBean();
            bean.link = obj.getString(KEY_LINK);
            bean.md5 = obj.getString(KEY_MD5);
            return bean;
        } catch (Exception e) {
            GLogger.i(TAG, "push error:" + e);
            return null;
        }
    }

    /**
     * Marks the download as an update from a push (so the automatic check shows no dialog of its
     * own) and starts UpdateService. Returns PUSH_FAIL when the service cannot be started.
     */
    public static int notify(Context context, PushBean pushBean, int notifyId) {
        PushUpdateBean bean = (PushUpdateBean) pushBean.getData();
        SharedPreferencesSettings.setPreferences(context, "download_server_md5", bean.md5);
        SharedPreferencesSettings.setPreferences(context, "download_is_update", true);
        SharedPreferencesSettings.setPreferences(context, "download_is_silent", false);
        SharedPreferencesSettings.setPreferences(context, "download_from_push", true);

        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(UpdateService.URL, bean.link);
        intent.putExtra(UpdateService.DOWNLOADING_TITLE, context.getString(R.string.push_update_notify));
        boolean result = context.startService(intent) != null;
        GLogger.i(TAG, "push_update start: " + result);
        return result ? PushThread.PUSH_SUCCESS : PushThread.PUSH_FAIL;
    }
}
