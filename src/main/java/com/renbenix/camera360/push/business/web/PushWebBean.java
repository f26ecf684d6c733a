/*
 * Turns a JSON push payload with title, link and return fields into a data object, and posts a
 * notification whose tap opens the link through a view intent. getDataBean builds the object from
 * the raw message. notify reads it back out of a PushBean, packs the web fields and the
 * notification text into one intent, and hands that intent to PushNotify.showNotify, which reads
 * the notify extras back out of it.
 */
package com.renbenix.camera360.push.business.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renbenix.camera360.push.PushBean;
import com.renbenix.camera360.push.PushDataBean;
import com.renbenix.camera360.push.PushNotifyBean;
import com.renbenix.camera360.push.utils.PushNotify;
import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONObject;

public class PushWebBean implements PushDataBean {
    public static final String KEY_TITLE = "title";

    public static final String KEY_LINK = "link";

    public static final String KEY_BACK_LINK = "return";

    private String title;

    private String link;

    private String backLink;

    {
        title = null;
        link = null;
        backLink = null;
    }

    /* 解析推送数据，失败时返回null */
    public static PushWebBean getDataBean(final String message) {
        // getString throws when any of the three keys is missing or null, so all three are
        // required. A malformed message or a missing key is logged and returns null rather than a
        // half-filled bean.
        PushWebBean webData = null;
        try {
            JSONObject messageData = new JSONObject(message);
            webData = new PushWebBean();
            webData.title = messageData.getString(KEY_TITLE);
            webData.link = messageData.getString(KEY_LINK);
            webData.backLink = messageData.getString(KEY_BACK_LINK);
        } catch (final Exception e) {
            GLogger.i("newpush", "push error:" + e);
            e.printStackTrace();
            webData = null;
        }
        return webData;
    }

    /**
     * Expects pushBean.getData() to hold a PushWebBean, since the three casts below otherwise
     * throw ClassCastException. requestCode serves as both the PendingIntent request code and the
     * notification id extra, so two pushes with the same code replace each other's notification.
     */
    public static void notify(final Context context, final PushBean pushBean, final int requestCode) {
        final PushDataBean dataBean = pushBean.getData();
        final PushNotifyBean notifiBean = pushBean.getNotifi();
        final String title = ((PushWebBean) dataBean).getTitle();
        final String link = ((PushWebBean) dataBean).getLink();
        final String backLink = ((PushWebBean) dataBean).getBackLink();
        GLogger.i("newpush", "link: " + link);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_BACK_LINK, backLink);
        intent.putExtra(PushNotify.KEY_TITLE, notifiBean.getTitle());
        intent.putExtra(PushNotify.KEY_MSG, notifiBean.getMsg());
        intent.putExtra(PushNotify.KEY_ID, requestCode);
        final boolean result = PushNotify.showNotify(context, intent, requestCode, pushBean.getId());
        GLogger.i("newpush", "push_web notify: " + result);
    }

    public String getLink() {
        return link;
    }

    public String getBackLink() {
        return backLink;
    }

    public String getTitle() {
        return title;
    }
}
