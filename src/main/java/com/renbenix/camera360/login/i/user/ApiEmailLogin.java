/*
 * Signs a user in with email and password. get hashes the password, posts the email and the hash
 * with the shared login parameters and a signature, and parses the reply into a UserInfoResponse
 * marked with login mode "email". Success and failure both arrive through the AsyncResult. A
 * status other than 200 still arrives as a response, so the caller must check it.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;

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
 * 邮箱登录操作
 */
public class ApiEmailLogin extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mEmail;
    private String mPassword;

    /**
     * Takes the context last, unlike the other request classes of this package.
     */
    public ApiEmailLogin(String email, String password, Context context) {
        super(context);
        mEmail = email;
        mPassword = password;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        // Only the hash goes into the form; it is computed once per get call and captured by the
        // request below.
        final String md5_password = MD5.password_md5(mPassword);
        final String url = LoginConfig.HOST + LoginConfig.EMAIL_LOGIN_ADDR;

        final Request request = new HttpStringRequest(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("email", mEmail);
                params.put("password", md5_password);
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
                    // "email" overwrites whatever loginmode the server sent, so any info in the
                    // reply carries the login mode that User.isValidate needs besides id and
                    // token.
                    postResponse(result, new UserInfoResponse(s, "email"));
                } catch (JSONException e) {
                    postError(result, e);
                }
            }
        };

        execute(request);
    }
}
