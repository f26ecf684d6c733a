/*
 * Stand-in for the old WeChat SDK's image object (the WeChat share service is outside code that
 * is not rebuilt here): an image given by a local file or a URL.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
    public String imageUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wximageobject_imagePath", imagePath);
        bundle.putString("_wximageobject_imageUrl", imageUrl);
    }

    @Override
    public boolean checkArgs() {
        if (imagePath != null) {
            return new File(imagePath).isFile();
        }
        return imageUrl != null && imageUrl.length() > 0;
    }
}
