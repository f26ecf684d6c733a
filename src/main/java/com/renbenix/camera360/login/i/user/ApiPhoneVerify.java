/*
 * Posts a mobile number together with a verification code to the verify endpoint and returns the
 * reply as a UserInfoResponse. getParams() sends the common parameters, the number, the code and a
 * signature computed over all of them. The raw string reply is logged and then parsed with the
 * "mobile" argument. A JSONException from parsing goes through onErrorResponse to postError.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 发送验证后的请求
 */
public class ApiPhoneVerify extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mPhoneNumber;
    private String mPhoneVerifyCode;

    /**
     * Only stores the number and the code; nothing is sent until get() runs.
     */
    public ApiPhoneVerify(Context context,String phoneNumber, String verifyCode){
        super(context);
        mPhoneNumber = phoneNumber;
        mPhoneVerifyCode = verifyCode;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        final String url = LoginConfig.HOST + "/api/mobile/verify";
        final Request request = new HttpStringRequest(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("mobile", mPhoneNumber);
                // The code is sent as given, without any transformation or encoding.
                params.put("verifyCode", mPhoneVerifyCode);
                // Placed after the code so that the signature input includes the number, the code
                // and the common parameters.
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
                    PGLog.i("test", "response:" + s);
                    UserInfoResponse response = new UserInfoResponse(s,"mobile");
                    postResponse(result, response);
                } catch (JSONException e) {
                    // Reuses this request's own error handler, so a parse failure and a network
                    // failure both end in postError.
                    onErrorResponse(e);
                }
            }
        };

        execute(request);
    }


}
