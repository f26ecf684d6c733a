package com.renbenix.camera360.push.business.dialog;

import android.content.Context;

import com.renbenix.camera360.push.PushBean;
import com.renbenix.camera360.push.PushDataBean;
import com.renbenix.camera360.push.PushThread;
import com.renbenix.camera360.push.utils.PushPreference;
import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONObject;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;

/**
 * Payload of a dialog push: a new version that the update dialog (PushUpdateDialog) offers the next
 * time a screen asks it to show. notify stores it under the keys the dialog reads.
 */
public class PushDialogBean implements PushDataBean {

    private static final String TAG = "newpush";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MSG = "msg";
    public static final String KEY_LINK = "link";
    public static final String KEY_MD5 = "md5";
    public static final String KEY_VERSION_CODE = "versionCode";
    /** Days between two shows on Wi-Fi and on other networks; optional. */
    public static final String KEY_WIFI = "wifi";
    public static final String KEY_OTHER = "other";

    private String title = null;
    private String msg = null;
    private String link = null;
    private String md5 = null;
    private int versionCode = 0;
    private int wifiDays = 3;
    private int otherDays = 7;

    /* 解析推送数据，title、msg、link、versionCode 缺一返回null */
    public static PushDialogBean getDataBean(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            PushDialogBean bean = new PushDialogBean();
            bean.title = obj.getString(KEY_TITLE);
            bean.msg = obj.getString(KEY_MSG);
            bean.link = obj.getString(KEY_LINK);
            bean.versionCode = obj.getInt(KEY_VERSION_CODE);
            bean.md5 = obj.optString(KEY_MD5, "");
            bean.wifiDays = obj.optInt(KEY_WIFI, bean.wifiDays);
            bean.otherDays = obj.optInt(KEY_OTHER, bean.otherDays);
            return bean;
        } catch (Exception e) {
            GLogger.i(TAG, "push error:" + e);
            return null;
        }
    }

    /**
     * Stores the dialog's text, link and version, and marks the download that it may start as an
     * update from a push, checked against md5. Returns PUSH_SUCCESS once saved.
     */
    public static int notify(Context context, PushBean pushBean, int notifyId) {
        PushDialogBean bean = (PushDialogBean) pushBean.getData();
        PushPreference preference = new PushPreference(context);
        preference.putString("dialog_title", bean.title);
        preference.putString("dialog_msg", bean.msg);
        preference.putString("btn_link_2", bean.link);
        preference.putInt("dialog_version_code", bean.versionCode);
        preference.putInt("pref_push_update_show_back", 1);
        preference.putInt("dialog_alarm_wifi", bean.wifiDays);
        preference.putInt("dialog_alarm_other", bean.otherDays);
        preference.putLong("dialog_alarm_last", 0L);
        preference.commit();

        SharedPreferencesSettings.setPreferences(context, "download_server_md5", bean.md5);
        SharedPreferencesSettings.setPreferences(context, "download_is_update", true);
        SharedPreferencesSettings.setPreferences(context, "download_is_silent", false);
        SharedPreferencesSettings.setPreferences(context, "download_from_push", true);
        GLogger.i(TAG, "push_dialog saved: " + bean.title);
        return PushThread.PUSH_SUCCESS;
    }
}
