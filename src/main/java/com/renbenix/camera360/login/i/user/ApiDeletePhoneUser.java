/*
 * Sends the register screen's phone number to the account server's phone-delete address as a
 * signed POST, then hands the server's status and message to the caller. get builds the request:
 * its getParams adds the shared login parameters, then the number, and last the signature. The
 * reply or the failure goes back through the AsyncResult passed to get.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpGsonRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.os.AsyncResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除手机号注册的用户 (a tool of the register screen)
 */
public class ApiDeletePhoneUser extends ApiAsyncTaskBase<ApiDeletePhoneUser.Response> {

    /**
     * Set once by the constructor and read only when the request builds its form body.
     */
    private String mPhoneNumber;

    public ApiDeletePhoneUser(Context context, String phoneNumber) {
        super(context);
        mPhoneNumber = phoneNumber;
    }

    public static class Response {
        public int status;
        public String message;
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        final String url = LoginConfig.HOST + LoginConfig.PHONE_DELETE_URL;

        final Request request = new HttpGsonRequest<Response>(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("mobile", mPhoneNumber);
                // The signature is computed from the map as it stands here, so a parameter put
                // after this line would be sent without being covered by it.
                params.put("sig", NetworkUtils.getSigByParamMap(params));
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
