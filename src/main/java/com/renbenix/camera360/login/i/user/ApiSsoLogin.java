/*
 * Sends the token data and site code of a single-sign-on login as a signed POST and delivers the
 * parsed UserInfoResponse, or the failure, to the AsyncResult given to get. Parse errors in the
 * reply are reported the same way as network errors.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.os.AsyncResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ApiSsoLogin extends ApiAsyncTaskBase<UserInfoResponse> {

    public String mTokenData;

    private String mSiteCode;

    /**
     * Takes token data before site code, unlike ApiSsoBind.
     */
    public ApiSsoLogin(Context context, String tokenData, String siteCode) {
        super(context);
        this.mTokenData = tokenData;
        this.mSiteCode = siteCode;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {

        final String url = LoginConfig.HOST + "/api/third/login/sso";

        execute(new HttpStringRequest(Request.Method.POST, url) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("tokenData", mTokenData);
                params.put("siteCode", HttpUtils.encodeUrlInputParams(mSiteCode));
                // Computed last, so it covers the common parameters, the raw token data and the
                // URL-encoded site code; anything added after this line is unsigned.
                params.put("sig", NetworkUtils.getSigByParamMap(params));

                return params;
            }

            @Override
            protected void onErrorResponse(Exception e) {
                postError(result, e);
            }

            @Override
            protected void onResponse(String json) {
                try {
                    // The unencoded site code is handed to the response, not the encoded value
                    // that was sent.
                    postResponse(result, new UserInfoResponse(json, mSiteCode));
                } catch (JSONException e) {
                    postError(result, e);
                }
            }
        });
    }
}
