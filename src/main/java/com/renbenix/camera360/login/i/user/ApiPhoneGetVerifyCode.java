/*
 * Posts a mobile number to the get-code endpoint and returns a typed reply whose data holds a
 * verifyCode string. The signed parameter map is built the same way as in the other phone
 * requests. HttpGsonRequest parses the reply into RealyResponse, which fixes the generic Response
 * to Data, and both outcomes are passed on unchanged.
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

public class ApiPhoneGetVerifyCode extends ApiAsyncTaskBase<ApiPhoneGetVerifyCode.RealyResponse> {

    private String mPhoneNumber;

    public ApiPhoneGetVerifyCode(Context context, String phonenumber) {
        super(context);
        mPhoneNumber = phonenumber;
    }

    /**
     * Payload of the reply; verifyCode stays null when the server omits it.
     */
    public static class Data {
        public String verifyCode;
    }


    /**
     * Generic reply envelope: status, message and a data value of type T.
     */
    public static class Response<T> {
        public int status;
        public String message;
        public T data;
    }


    /**
     * Fixes T to Data in a named subclass, so the request's type parameter names a concrete type
     * with a fully known data field.
     */
    public static class RealyResponse extends Response<Data> {
    }

    @Override
    public void get(final AsyncResult<RealyResponse> result) {
        final String url = LoginConfig.HOST + "/api/mobile/getCode";

        final Request request = new HttpGsonRequest<RealyResponse>(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("mobile", mPhoneNumber);
                // The signature comes after the number so that both the common parameters and the
                // number are its input.
                params.put("sig", NetworkUtils.getSigByParamMap(params));
                return params;
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }

            @Override
            protected void onResponse(RealyResponse response) {
                postResponse(result, response);
            }
        };

        execute(request);
    }


}
