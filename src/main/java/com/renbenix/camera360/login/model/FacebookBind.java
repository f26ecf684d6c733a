/*
 * Binds an account through the web view flow of WebviewLogin, selecting the provider with the key
 * "facebook".
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.lib.os.AsyncResult;

/**
 * Facebook绑定
 */
public class FacebookBind extends WebviewLogin {

    public FacebookBind(Context context) {
        super(context);
    }

    @Override
    public void get(AsyncResult result) {
        startWebViewBind("facebook");
    }
}
