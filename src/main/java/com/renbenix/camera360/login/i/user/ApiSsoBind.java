/*
 * Posts a single-sign-on bind request to the login host and turns the reply into a
 * UserInfoResponse tagged with the site code. Calling get queues a POST, and its callbacks send
 * either the parsed response or any network or JSON failure to the AsyncResult passed to get.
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
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.os.AsyncResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ApiSsoBind extends ApiAsyncTaskBase<UserInfoResponse> {

    public String mTokenData;

    private String mSiteCode;

    /**
     * Arguments come as site code then token data, the reverse of ApiSsoLogin's constructor, so
     * callers must not swap them.
     */
    public ApiSsoBind(Context context, String siteCode, String tokenData) {
        super(context);
        this.mTokenData = tokenData;
        this.mSiteCode = siteCode;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {

        String url = LoginConfig.HOST + "/api/third/login/bindingSso";

        execute(new HttpStringRequest(Request.Method.POST, url) {

            // Volley calls this when building the POST body, so the token and site code are read
            // at send time. The signature is computed last over every entry already in the map,
            // including the encoded site code; a parameter added after it would not be covered.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                LoginConfig.prepareCommonParams(mContext, params);
                params.put("tokenData", mTokenData);
                params.put("siteCode", HttpUtils.encodeUrlInputParams(mSiteCode));
                params.put("sig", NetworkUtils.getSigByParamMap(params));

                return params;
            }

            @Override
            protected void onErrorResponse(Exception e) {
                e.printStackTrace();
                postError(result, e);
            }

            @Override
            protected void onResponse(String json) {
                try {
                    PGLog.i("test", "onresponse:" + json);
                    postResponse(result, new UserInfoResponse(json, mSiteCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                    postError(result, e);
                }
            }
        });
    }
}
