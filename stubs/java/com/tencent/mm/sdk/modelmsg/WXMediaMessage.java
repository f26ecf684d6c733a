/*
 * Stand-in for the old WeChat SDK's message (the WeChat share service is outside code that is not
 * rebuilt here): a title, a description, a thumbnail and one media object.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {

    /**
     * Largest thumbnail WeChat takes (32 KB).
     */
    public static final int THUMB_LENGTH_LIMIT = 32 * 1024;

    public interface IMediaObject {
        void serialize(Bundle bundle);

        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    boolean checkArgs() {
        if (thumbData != null && thumbData.length > THUMB_LENGTH_LIMIT) {
            return false;
        }
        return mediaObject != null && mediaObject.checkArgs();
    }

    void toBundle(Bundle bundle) {
        bundle.putString("_wxobject_title", title);
        bundle.putString("_wxobject_description", description);
        bundle.putByteArray("_wxobject_thumbdata", thumbData);
        mediaObject.serialize(bundle);
    }
}
