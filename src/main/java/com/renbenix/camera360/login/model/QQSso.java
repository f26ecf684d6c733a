/*
 * Runs QQ single sign-on through the Tencent SDK under the "qzone" name. A Tencent object is
 * created from the inherited appkey the first time it is needed and kept for later calls. ssoLogin
 * installs a listener that turns the SDK's JSON reply into a callback: on success it passes a JSON
 * string with access_token, expires_in and uid, and it reports cancel and error separately. If a
 * session is already valid, it is logged out first, so each call goes through a fresh login.
 */
package com.renbenix.camera360.login.model;

import android.app.Activity;

import com.renbenix.album.common.PGLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSso extends Sso {

    private static final String SCOPE = "all";
    private Tencent mTencent;

    public QQSso() {
        super("qzone");
    }

    /**
     * Returns false only when createInstance gave null; once an instance exists, later calls reuse
     * it.
     */
    private boolean checkTencentInstance(Activity activity) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(appkey, activity);
        }
        return mTencent != null;
    }

    private boolean init(Activity activity) {
        return checkTencentInstance(activity);
    }

    public void ssoLogin(Activity activity, final IQQSSOLoginCallback callback) {
        // Without a Tencent instance it reports failure and returns; with a null callback it
        // returns silently.
        if (!init(activity)) {
            if (callback != null) {
                callback.onFailed("Failed to instance Tencent objs!");
            }
            return;
        }
        IUiListener listener = new IUiListener() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }

            @Override
            public void onError(UiError e) {
                if (callback != null) {
                    callback.onFailed(e.errorMessage);
                }
            }

            @Override
            public void onComplete(Object arg0) {
                JSONObject jsonObject = (JSONObject) arg0;
                try {
                    // All five keys are read before ret is checked, so a reply missing any of them
                    // ends in the parse-failure callback even when ret is not 0.
                    int ret = jsonObject.getInt("ret");
                    String msg = jsonObject.getString("msg");
                    String uid = jsonObject.getString("openid");
                    long expires = jsonObject.getLong("expires_in");
                    String token = jsonObject.getString("access_token");
                    // Any nonzero ret reports the server's msg, and no token is passed on.
                    if (ret != 0) {
                        if (callback != null) {
                            callback.onFailed(msg);
                        }
                        return;
                    }
                    JSONObject result = new JSONObject();
                    result.put("access_token", token);
                    result.put("expires_in", expires);
                    // The SDK's openid is passed on under the key "uid".
                    result.put("uid", uid);
                    if (callback != null) {
                        callback.onSuccessed(result.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed("Failed to parse login response json!");
                    }
                }
            }
        };

        if (!mTencent.isSessionValid()) {
            PGLog.i("test", "login xxxxxx");
            mTencent.login(activity, SCOPE, listener);
        } else {
            PGLog.i("test", "logout xxxxxx");
            // Logging out of a valid session before logging in makes the SDK show its login again
            // instead of reusing the old session.
            mTencent.logout(activity);
            mTencent.login(activity, SCOPE, listener);
        }
    }
    
    public interface IQQSSOLoginCallback {
        void onCancelled();

        void onFailed(String msg);

        void onSuccessed(String token);
    }
}
