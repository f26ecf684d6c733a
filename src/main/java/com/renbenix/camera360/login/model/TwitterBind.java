/*
 * When get is called, starts the Twitter account-binding flow in a web view through WebviewLogin,
 * with site name "twitter".
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.lib.os.AsyncResult;

public class TwitterBind extends WebviewLogin {
    public TwitterBind(Context context) {
        super(context);
    }

    @Override
    public void get(AsyncResult asyncResult) {
        startWebViewBind("twitter");
    }
}
