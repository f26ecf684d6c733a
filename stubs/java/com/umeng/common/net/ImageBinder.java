/*
 * Stand-in for the Umeng common SDK's ImageBinder (the exchange SDK is an ad service, not rebuilt
 * here): the callback of ImageLoader.loadImage.
 */
package com.umeng.common.net;

public final class ImageBinder {

    private ImageBinder() {
    }

    public enum BindSource {
        BIND_FORM_CACHE, BIND_FROM_NET
    }

    public interface BindListener {
        void onStart(BindSource source);

        void onEnd(NetRequest.Result result);
    }
}
