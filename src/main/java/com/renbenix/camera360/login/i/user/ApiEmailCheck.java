/*
 * Asks the account server whether an email is already registered, posting it with the shared login
 * parameters and a signature. The answer is only the status and message in Response, which the
 * caller reads. Failures of the request come back through postError.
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
 * 检查邮箱是否注册过
 */
public class ApiEmailCheck extends ApiAsyncTaskBase<ApiEmailCheck.Response> {

    private String mEmail;

    public ApiEmailCheck(Context context, String email) {
        super(context);
        mEmail = email;
    }

    /**
     * Carries no data, so the outcome is told by the status alone.
     */
    public static class Response {
        public int status;
        public String message;
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        final String url = LoginConfig.HOST + LoginConfig.URL_EMAIL_CHECK;

        final Request request = new HttpGsonRequest<Response>(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("email", mEmail);
                // Put last so the signature covers the email along with the common parameters.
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
