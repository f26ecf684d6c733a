/*
 * Stand-in for the old WeChat SDK's API (the WeChat share service is outside code that is not
 * rebuilt here).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Hands a response that WeChat sent back in intent to handler.
     *
     * @return false when intent holds no WeChat response
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /**
     * Hands the request to the WeChat app.
     *
     * @return false without WeChat or for an incomplete request
     */
    boolean sendReq(BaseReq req);
}
