/*
 * Binds a QQ account. It uses the QQSso helper registered in LoginConfig when the device model is
 * not "HTC 802w", QQ is installed, and the helper has a non-empty app key, app secret and auth
 * value. In every other case, and whenever single sign-on fails, it opens the web view bind for
 * "qzone". The context must be an Activity, because it is cast before the sign-on call.
 */
package com.renbenix.camera360.login.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renbenix.album.common.PGLog;
import com.renbenix.lib.os.AsyncResult;

public class QQBind extends WebviewLogin<QQSsoResponse> {
    public QQBind(Context context) {
        super(context);
    }

    @Override
    public void get(final AsyncResult<QQSsoResponse> result) {
        QQSso qqSso = LoginConfig.getInstance().getQQSso();
        // The && chain stops early, so the null check on qqSso runs before its getters are called.
        if (!Build.MODEL.equals("HTC 802w") && validateQQInstall(mContext) && qqSso != null && !TextUtils.isEmpty(qqSso.getAppkey()) && !TextUtils.isEmpty(qqSso.getAppsecret()) && !TextUtils.isEmpty(qqSso.getAuth())) {
            qqSso.ssoLogin((Activity) mContext, new QQSso.IQQSSOLoginCallback() {
                @Override
                public void onCancelled() {
                    // A cancel only logs, so result is never posted and no web view is opened.
                    PGLog.i("test", "sso cancel");
                }

                @Override
                public void onFailed(String msg) {
                    PGLog.i("test", "sso fail msg=" + msg);
                    startWebViewBind("qzone");
                }

                @Override
                public void onSuccessed(String token) {
                    QQSsoResponse response = new QQSsoResponse();
                    response.status = 200;
                    // The message field holds the JSON string built by QQSso, with access_token,
                    // expires_in and uid.
                    response.message = token;
                    postResponse(result, response);
                }
            });
        } else {
            startWebViewBind("qzone");
        }
    }
}
