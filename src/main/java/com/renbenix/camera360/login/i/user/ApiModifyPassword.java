/*
 * Sends a change-password request for a user and returns the parsed reply to the caller's
 * AsyncResult. The constructor only stores the new password, the user id and the token. get()
 * transforms the password, then builds a POST request and passes it to execute(). The request's
 * getParams() adds the common login parameters, these three values and a "sig" computed over them.
 * HttpGsonRequest turns the reply into Response, and each outcome goes back through postResponse
 * or postError.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpGsonRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.login.model.BaseResponse;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.util.MD5;

import java.util.HashMap;
import java.util.Map;

public class ApiModifyPassword extends ApiAsyncTaskBase<ApiModifyPassword.Response> {

    private String mPassword;
    private String mUserId;
    private String mToken;

    public ApiModifyPassword(Context context, String passwrd, String userId, String token) {
        super(context);
        mPassword = passwrd;
        mUserId = userId;
        mToken = token;
    }

    /**
     * Reply shape for this call; the only field declared here is the token string inside data, and
     * everything else comes from BaseResponse.
     */
    public static class Response extends BaseResponse<Response.Data> {
        public static class Data {
            public String token;
        }
    }

    @Override
    public void get(final AsyncResult<Response> result) {

        // The password is transformed once, before the request exists, so every call to
        // getParams() reuses the same string.
        final String md5_password = MD5.password_md5(mPassword);

        final String url = LoginConfig.HOST + "/api/user/changepassword";
        final Request request = new HttpGsonRequest<Response>(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("password", md5_password);
                // User id and token pass through HttpUtils.encodeUrlInputParams, while the
                // transformed password is added as it is.
                params.put("userId", HttpUtils.encodeUrlInputParams(mUserId));
                params.put("token", HttpUtils.encodeUrlInputParams(mToken));
                // The signature is computed from the map as it stands at this point, so it has to
                // be the last entry; a parameter added after it would not be part of its input.
                params.put("sig", NetworkUtils.getSigByParamMap(params));
                PGLog.i("test", "url:" + url);
                return params;
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }

            @Override
            protected void onResponse(Response response) {
                postResponse(result, response);
            }
        };
        execute(request);

    }
}
