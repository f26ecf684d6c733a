/*
 * Binds an account via the web view flow of WebviewLogin using the provider key "kupan".
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.lib.os.AsyncResult;

/**
 * KuPan绑定
 */
public class KuPanBind extends WebviewLogin {

    public KuPanBind(Context context) {
        super(context);
    }

    @Override
    public void get(AsyncResult result) {
        startWebViewBind("kupan");
    }
}
