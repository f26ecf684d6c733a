/*
 * Starts the web view login flow inherited from WebviewLogin, with "facebook" as the provider key.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.lib.os.AsyncResult;

/**
 * Facebook登录
 *
 */
public class FacebookLogin extends WebviewLogin {

    public FacebookLogin(Context context) {
        super(context);
    }

    @Override
    public void get(AsyncResult result) {
        startWebViewLogin("facebook");
    }
}
