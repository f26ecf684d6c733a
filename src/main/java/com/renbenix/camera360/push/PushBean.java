/*
 * Parses one push message from JSON into a record holding an id, a numeric type, a start time, an
 * optional end time, a show flag with its notification text, and a type-specific data object.
 * getPushBean is the only way to build one, since the constructor is private, and it rejects the
 * whole message by returning null when any required part is missing or fails to parse.
 * getPushDataBean picks the data parser by type. Equality and hashing use the id alone.
 */
package com.renbenix.camera360.push;

import com.renbenix.camera360.push.business.activity.PushActivityBean;
import com.renbenix.camera360.push.business.dialog.PushDialogBean;
import com.renbenix.camera360.push.business.scene.PushSceneBean;
import com.renbenix.camera360.push.business.simple.PushSimpleBean;
import com.renbenix.camera360.push.business.theme.PushThemeBean;
import com.renbenix.camera360.push.business.update.PushUpdateBean;
import com.renbenix.camera360.push.business.wakeup.PushWakeUpBean;
import com.renbenix.camera360.push.business.web.PushWebBean;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBean {

    /**
     * Type codes read from the message's type field; both getPushDataBean and PushCenter switch on
     * these values, so a new kind needs a case in each.
     */
    public static final int PUSH_TYPE_SIMPLE = 1;
    public static final int PUSH_TYPE_WEB = 2;

    public static final int PUSH_TYPE_DIALOG = 3;

    public static final int PUSH_TYPE_ACTIVITY = 4;
    public static final int PUSH_TYPE_SCENE = 5;
    public static final int PUSH_TYPE_THEME = 6;
    public static final int PUSH_TYPE_UPDATE = 7;
    public static final int PUSH_TYPE_WAKEUP = 8;

    private static final String DATE_FORMAT = "yyyyMMdd HH:mm";

    private String id = null;
    /** Show notification or not. 1 is true, otherwise false. */
    private int show = -1;
    private int type = -1;
    private Date from = null;
    private Date to = null;
    /**
     * The raw message text, kept exactly as received.
     */
    private String json = null;
    private PushNotifyBean notifi = null;
    private PushDataBean data = null;


    private PushBean() {

    }

    /**
     * Returns null in several cases: null input, a from time that parses to null, a show of 1
     * without a usable notify object, or data that the type's parser rejects. Any other exception,
     * such as a non-numeric type or a missing id, is logged and also yields null.
     */
    public static PushBean getPushBean(String json) {
        GLogger.i("newpush", "PushBean json:" + json);
        if (json == null) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(json);
            PushBean bean = new PushBean();
            bean.json = json;
            bean.id = obj.getString("id");
            bean.type = Integer.parseInt(obj.getString("type"));
            bean.from = TimeUtils.getData(obj.getString("from"), DATE_FORMAT);
            if (bean.from == null) {
                return null;
            }

            try {
                // Only a missing to key is tolerated here, and it leaves to as null; from, by
                // contrast, is required.
                bean.to = TimeUtils.getData(obj.getString("to"), DATE_FORMAT);
            } catch (JSONException e2) {
                bean.to = null;
            }

            // Any show value other than 1 skips the notify object, so notifi stays null.
            bean.show = Integer.parseInt(obj.getString("show"));
            if (bean.show == 1) {
                PushNotifyBean notifyBean = PushNotifyBean.jsonToBean(obj
                        .getString("notify"));
                if (notifyBean == null) {
                    return null;
                }
                bean.notifi = notifyBean;
            }

            // An unknown type falls to the default case and yields null, so a type of 9 rejects
            // the message even if every other field is valid.
            PushDataBean dataBean = getPushDataBean(obj.getString("data"), bean.type);
            if (dataBean == null) {
                return null;
            }
            bean.data = dataBean;

            return bean;
        } catch (Exception e) {
            GLogger.e("push", e);
        }

        return null;
    }

    /**
     * Sends the data JSON to the parser for the given type; unknown types, including the initial
     * -1, return null.
     */
    public static PushDataBean getPushDataBean(String json, int type) {
        switch (type) {
        case PUSH_TYPE_ACTIVITY:
            return PushActivityBean.getDataBean(json);

        case PUSH_TYPE_DIALOG:
            return PushDialogBean.getDataBean(json);

        case PUSH_TYPE_WEB:
            return PushWebBean.getDataBean(json);

        case PUSH_TYPE_SIMPLE:
            return PushSimpleBean.getDataBean(json);

        case PUSH_TYPE_SCENE:
            return PushSceneBean.getDataBean(json);

        case PUSH_TYPE_THEME:
            return PushThemeBean.getDataBean(json);

        case PUSH_TYPE_UPDATE:
            return PushUpdateBean.getDataBean(json);

        case PUSH_TYPE_WAKEUP:
            return PushWakeUpBean.getDataBean(json);

        default:
            break;
        }

        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only id, matching equals, so two messages with the same id count as one in
        // hash-based collections whatever their other fields hold.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PushBean other = (PushBean) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public PushDataBean getData() {
        return data;
    }

    public Date getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public PushNotifyBean getNotifi() {
        return notifi;
    }

    public int getShow() {
        return show;
    }

    public Date getTo() {
        return to;
    }

    public int getType() {
        return type;
    }
}
