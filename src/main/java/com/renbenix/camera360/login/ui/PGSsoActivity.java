/*
 * Runs a Sina Weibo single sign-on flow. onCreate reads the site name from the launching intent
 * and, for "sina", binds the remote SSO service, falling back to a web-view login if that fails.
 * The authorization result returns through onActivityResult, which packs the token extras into
 * JSON and passes them to SsoLogin. While that call runs, the handler keeps a blocking wait dialog
 * on screen, and it is dismissed on success or error before the activity finishes.
 */
package com.renbenix.camera360.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.camera360.login.model.SinaLogin;
import com.renbenix.camera360.login.model.SinaSso;
import com.renbenix.camera360.login.model.Sso;
import com.renbenix.camera360.login.model.SsoLogin;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.os.AsyncResult;

public class PGSsoActivity extends Activity {

    public static final String SITE_SSO = "site_sso";
    private BSProgressDialog mWaitDialog;
    private HandlerProcess mHandler;
    private static final int MESSAGE_BASE = 0;
    private static final int MESSAGE_SHOW_WAIT = MESSAGE_BASE + 1;
    private static final int MESSAGE_DISMISS_WAIT = MESSAGE_BASE + 2;

    /**
     * If the extras bundle is absent, the exception is caught and the still-empty SsoInfo is
     * serialized anyway, so the JSON can carry null fields.
     */
    private String processSsoTokenData(Intent data) {
        Sso.SsoInfo info = new Sso.SsoInfo();
        try {
            String token = data.getExtras().getString("access_token");
            String expiresIn = data.getExtras().getString("expires_in");
            String refreshToken = data.getExtras().getString("refresh_token");
            String uid = data.getExtras().getString("uid");
            info.uid = uid;
            info.access_token = token;
            info.refresh_token = refreshToken;
            info.expires_in = expiresIn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Gson().toJson(info, Sso.SsoInfo.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code of the Sina Weibo SSO authorization
        if (requestCode == SinaSso.DEFAULT_AUTH_ACTIVITY_CODE) {
            // finish() does not return early, so the next check still runs, but it requires
            // RESULT_OK with non-null data and so is skipped here.
            if (resultCode == RESULT_CANCELED || data == null) {
                finish();
            }
            if (resultCode == RESULT_OK && data != null) {
                // The error is read from "error" first, then from "error_type"; either one being
                // present ends the flow without logging in.
                String error_type = data.getStringExtra("error");
                if (error_type == null) {
                    error_type = data.getStringExtra("error_type");
                }
                if (error_type != null) {
                    Log.i("test", "sina sso error=" + error_type);
                    finish();
                } else {
                    // The wait dialog goes up before the asynchronous login. Both callbacks take
                    // it down. Only success calls setResult(RESULT_OK), so on error the caller
                    // gets the activity's default cancelled result.
                    mHandler.sendEmptyMessage(MESSAGE_SHOW_WAIT);
                    new SsoLogin(this, "sina", processSsoTokenData(data)).get(new AsyncResult<Void>() {
                        @Override
                        public void onSuccess(Void t) {
                            mHandler.sendEmptyMessage(MESSAGE_DISMISS_WAIT);
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Exception e) {
                            mHandler.sendEmptyMessage(MESSAGE_DISMISS_WAIT);
                            finish();
                        }
                    });
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String site = getIntent().getStringExtra(SITE_SSO);
        Log.i("test", "site=" + site);
        // For "sina", the SSO service is bound; on failure, a web-view login is started and this
        // activity closes.
        if (site.equals("sina")) {
            LoginConfig.getInstance().getSinaSso().bindRemoteSSOService(this, new SinaSso.SsoInterface() {
                @Override
                public void ssoFail() {
                    SinaLogin sinaLogin = new SinaLogin(PGSsoActivity.this);
                    sinaLogin.startWebViewLogin("sina");
                    finish();
                }
            });
        }
        // onActivityResult sends messages to this handler, so it has to exist before any result
        // arrives.
        mHandler = new HandlerProcess();
    }

    /**
     * Created on the thread that runs onCreate, it applies dialog changes there, whatever thread
     * the login callbacks come from.
     */
    public final class HandlerProcess extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_DISMISS_WAIT:
                if ((null != mWaitDialog) && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                // Clearing the reference lets the next show message build a fresh dialog.
                mWaitDialog = null;
                break;
            case MESSAGE_SHOW_WAIT:
                boolean isNeedNewDialog = false;
                // A new dialog is built only when none is showing, so repeated show messages don't
                // stack dialogs.
                isNeedNewDialog = (null == mWaitDialog) || !(mWaitDialog.isShowing());
                if (isNeedNewDialog) {
                    mWaitDialog = new BSProgressDialog(PGSsoActivity.this);
                    mWaitDialog.setProgressStyle(0);
                    // Non-cancelable, so the user cannot dismiss the dialog while login is still
                    // in progress.
                    mWaitDialog.setCancelable(false);
                    mWaitDialog.setCanceledOnTouchOutside(false);
                    mWaitDialog.show();
                }
                break;
            default:
                break;
            }
        }
    }
}
