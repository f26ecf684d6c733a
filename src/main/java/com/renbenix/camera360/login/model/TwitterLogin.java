/*
 * When get is called, starts the Twitter login flow in a web view through WebviewLogin, with site
 * name "twitter".
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.lib.os.AsyncResult;

public class TwitterLogin extends WebviewLogin {

    public TwitterLogin(Context context) {
        super(context);
    }

    @Override
    public void get(AsyncResult asyncResult) {
        startWebViewLogin("twitter");
    }

}
