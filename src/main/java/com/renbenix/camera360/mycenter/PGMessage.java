/*
 * Holds one message-center entry in public fields. Equality and hashing use only logic, id and
 * image_url, so entries that share these three values match even when their text or timestamps
 * differ. Ordering puts the newest timestamp first, and getInteractionUrl takes a url out of logic
 * when logic is JSON.
 */
package com.renbenix.camera360.mycenter;

import android.text.TextUtils;

import org.json.JSONObject;

public class PGMessage implements Comparable<PGMessage> {
    public String appName;
    public String type;
    public String text;
    public String desc;
    public String showStatus;
    public String status;
    public String logic;
    public String id;
    public String image_url;
    public String content_image_urls;
    public String link_texts;
    public long timestamp;
    public long version;
    public long receiveTime;
    public long expireTime;
    public boolean hasReaded = false;

    @Override
    public int hashCode() {
        int result = logic != null ? logic.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PGMessage msg = (PGMessage)o;
        if (id != null ? !id.equals(msg.id) : msg.id != null) return false;
        if (image_url != null ? !image_url.equals(msg.image_url) : msg.image_url != null) return false;
        if (logic != null ? !logic.equals(msg.logic) : msg.logic != null) return false;
        return true;
    }

    @Override
    public int compareTo(PGMessage pgMessage) {
        // The comparison is reversed to give descending order: timestamp 200 against 100 returns
        // -1, so 200 sorts first.
        if (timestamp > pgMessage.timestamp)
            return -1;
        else if (timestamp == pgMessage.timestamp)
            return 0;
        else
            return 1;
    }

    /**
     * Returns the url field when logic is JSON holding a non-empty url, and otherwise returns
     * logic itself. For example, {"url":""} yields logic, and plain text fails to parse and comes
     * back unchanged.
     */
    public String getInteractionUrl() {
        try {
            JSONObject object = new JSONObject(logic);
            String url = object.get("url").toString();
            return TextUtils.isEmpty(url) ? logic : url;
        } catch (Exception e) {
            // logic is not JSON with a url; use it as is
        }
        return logic;
    }
}
