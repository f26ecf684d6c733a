/*
 * Binds an email, and optionally a password, to the account of a user who signed in through a
 * third site. get posts the signed form to the email-bind address and turns the reply text into a
 * UserInfoResponse. The caller gets that response whatever its status, or else the error of the
 * request or of the parsing.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 第三方账号绑定邮箱; an empty password binds the email alone.
 */
public class ApiEmailBind extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mEmail;
    private String mPassword;

    public ApiEmailBind(Context context, String email, String password) {
        super(context);
        mEmail = email;
        mPassword = password;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        final String url = LoginConfig.HOST + LoginConfig.URL_EMAIL_BIND;

        final Request request = new HttpStringRequest(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("email", mEmail);
                // TextUtils.isEmpty is true for null as well as for "", so either one leaves the
                // password field out of the form and out of the signature.
                if (!TextUtils.isEmpty(mPassword)) {
                    params.put("password", MD5.password_md5(mPassword));
                }
                params.put("sig", NetworkUtils.getSigByParamMap(params));
                return params;
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }

            @Override
            protected void onResponse(String s) {
                try {
                    // The empty site code leaves data.loginmode as the server sent it, instead of
                    // overwriting it with a fixed mode.
                    postResponse(result, new UserInfoResponse(s, ""));
                } catch (JSONException e) {
                    // Reply text that is not JSON, or that lacks an int status, reaches the caller
                    // as an error instead of a response.
                    postError(result, e);
                }
            }
        };
        execute(request);
    }
}
