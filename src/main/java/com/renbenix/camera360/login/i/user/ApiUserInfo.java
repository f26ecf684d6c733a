/*
 * Fetches the current user's profile with a signed GET whose parameters go in the query string,
 * and hands the parsed UserInfoResponse or any error to the caller's AsyncResult. Unlike the POST
 * requests, the parameters and URL are built right away in get rather than when the request is
 * sent.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;

import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.os.AsyncResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ApiUserInfo extends ApiAsyncTaskBase<UserInfoResponse> {
    public ApiUserInfo(Context context) {
        super(context);
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        String url = LoginConfig.HOST + "/api/user/info";

        Map<String, String> params = new HashMap<String, String>();
        LoginConfig.prepareCommonParams(mContext, params);
        // The signature covers only the common parameters, since no others are added.
        params.put("sig", NetworkUtils.getSigByParamMap(params));

        try {
            url = HttpUtils.getUrl(url, params);
            execute(new HttpStringRequest(Request.Method.GET, url) {
                @Override
                protected void onErrorResponse(Exception e) {
                    postError(result, e);
                }

                @Override
                protected void onResponse(String json) {
                    try {
                        // An empty site code is passed because this request carries none.
                        postResponse(result, new UserInfoResponse(json, ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postError(result, e);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postError(result, e);
        }
    }
}
