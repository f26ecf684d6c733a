/*
 * Logs in with Sina. When LoginConfig holds a SinaSso with a non-empty app key, app secret,
 * redirect URL and auth value, it starts the remote sign-on service. Otherwise, or when that
 * service reports failure, it opens the web view login for "sina". The context must be an
 * Activity.
 */
package com.renbenix.camera360.login.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renbenix.lib.os.AsyncResult;

public class SinaLogin extends WebviewLogin {
    public SinaLogin(Context context) {
        super(context);
    }

    @Override
    public void get(final AsyncResult result) {
        SinaSso sinaSso = LoginConfig.getInstance().getSinaSso();
        if (sinaSso != null && !TextUtils.isEmpty(sinaSso.getAppkey()) && !TextUtils.isEmpty(sinaSso.getAppsecret()) && !TextUtils.isEmpty(sinaSso.getRedirecturl()) && !TextUtils.isEmpty(sinaSso.getAuth())) {
            sinaSso.bindRemoteSSOService((Activity) mContext, new SinaSso.SsoInterface() {
                @Override
                public void ssoFail() {
                    // Only failure is handled here, and this method never posts result.
                    startWebViewLogin("sina");
                }
            });
        } else {
            startWebViewLogin("sina");
        }
    }
}
