/*
 * Posts a mobile number to the forget-password endpoint and returns the reply as a
 * UserInfoResponse. getParams() sends the common parameters, the number and a signature, with the
 * signature computed after the other entries. The raw string reply is parsed with the "mobile"
 * argument; a JSONException goes straight to postError, and no stack trace is printed.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 找回密码
 */
public class ApiPhoneFindPassword extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mPhoneNumber;

    public ApiPhoneFindPassword(Context context, String phonenumber) {
        super(context);
        mPhoneNumber = phonenumber;
    }


    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        final String url = LoginConfig.HOST + "/api/mobile/forgetpassword";

        final Request request = new HttpStringRequest(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                // The number is sent unencoded, unlike the user id and token in ApiModifyPassword.
                params.put("mobile", mPhoneNumber);
                // The signature is taken over the full map, so it must stay the final entry.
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
                    // Parsing can throw JSONException, which turns the reply into an error outcome
                    // instead of a response.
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
