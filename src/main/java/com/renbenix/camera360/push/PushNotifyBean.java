/*
 * Parses the notification title and message text from a JSON object. Both keys are required: a
 * missing key or invalid JSON is logged and gives null, so PushBean rejects a message whose show
 * is 1 without them.
 */
package com.renbenix.camera360.push;

import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifyBean {

    private String title = null;
    private String msg = null;

    private PushNotifyBean() {
    }

    public static PushNotifyBean jsonToBean(String json) {
        if (json == null) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(json);
            PushNotifyBean bean = new PushNotifyBean();
            bean.title = obj.getString("title");
            bean.msg = obj.getString("msg");
            return bean;
        } catch (JSONException e) {
            GLogger.e("push", e);
            return null;
        }
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

}
