/*
 * Starts the inherited web view login flow with "kupan" as the provider key.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.lib.os.AsyncResult;

/**
 * KuPan登录
 */
public class KuPanLogin extends WebviewLogin {

    public KuPanLogin(Context context) {
        super(context);
    }

    @Override
    public void get(AsyncResult result) {
        startWebViewLogin("kupan");
    }
}
