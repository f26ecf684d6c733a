/*
 * Logs in with a mobile number and password and returns the reply as a UserInfoResponse. get()
 * transforms the password once and builds a POST request. The request's getParams() sends the
 * common parameters, the number, the transformed password and a final signature over them. The raw
 * string reply is logged, then parsed with the "mobile" argument, and a parse failure becomes
 * postError.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 手机号登录操作
 */
public class ApiPhoneLogin extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mPhoneNumber;
    private String mPassword;


    /**
     * Unlike the other requests in this package, the Context comes last here, after the number and
     * the password.
     */
    public ApiPhoneLogin(String phoneNumber, String password, Context context) {
        super(context);
        mPhoneNumber = phoneNumber;
        mPassword = password;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        // Done outside getParams() so each call to getParams() reuses one transformed value.
        final String md5_password = MD5.password_md5(mPassword);

        final String url = LoginConfig.HOST + "/api/mobile/login";

        final Request request = new HttpStringRequest(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("mobile", mPhoneNumber);
                params.put("password", md5_password);
                // Added after the password so that the signature input includes both the number
                // and the transformed password.
                params.put("sig", NetworkUtils.getSigByParamMap(params));
                PGLog.i("test", "request url:" + url);
                return params;
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }

            @Override
            protected void onResponse(String s) {
                try {
                    // Logged before parsing, so the raw text appears even when the JSONException
                    // path is taken.
                    PGLog.i("test", "response:" + s);
                    UserInfoResponse response = new UserInfoResponse(s,"mobile");
                    postResponse(result, response);
                } catch (JSONException e) {
                    postError(result, e);
                }
            }
        };

        execute(request);
    }


}
