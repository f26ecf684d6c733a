/*
 * Posts a signed form request carrying a resource id and reports through AsyncResult whether a
 * coupon should be shown. get builds the request. Its getParams adds the common parameters, the
 * resource id and then a signature over them. Its onResponse parses the body with
 * createResponseInstance. A status of 200 goes to postResponse. Any other status becomes a Fault
 * carrying that status and message, and network failures go straight to postError.
 */
package com.renbenix.camera360.sony.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.camera360.login.model.BaseResponse;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import mineRio.Android.Camera360.RemoteConstants;

public class ApiSonyCoupon extends ApiAsyncTaskBase<ApiSonyCoupon.SonyCouponResponse> {

    private String mResourceId = null;

    public ApiSonyCoupon(Context context, String rid) {
        super(context);
        mResourceId = rid;
    }

    @Override
    public void get(final AsyncResult<SonyCouponResponse> result) {
        HttpStringRequest request = new HttpStringRequest(
                Request.Method.POST, "http://store.photo-vendor.example/v1/store/switcher") {

            @Override
            protected void onErrorResponse(Exception e) {
                postError(result, e);
            }

            @Override
            protected void onResponse(String s) {
                SonyCouponResponse sonyResp = createResponseInstance(s);
                // A body that fails to parse gets status -1, so it also goes down the Fault path.
                if (sonyResp.status == 200) {
                    postResponse(result, sonyResp);
                } else {
                    Fault fault = new Fault(sonyResp.status, sonyResp.message);
                    postError(result, fault);
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                RemoteConstants.prepareCommonParams(mContext, params);
                params.put("resourceIds", mResourceId);
                // The signature is computed last, over every entry already in the map, so any
                // parameter put after this line would not be covered by it.
                params.put("sig", NetworkUtils.getSigByParamMap(params));
                return params;
            }
        };
        execute(request);
    }

    private SonyCouponResponse createResponseInstance(String content) {
        SonyCouponResponse response = new SonyCouponResponse();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Keys other than status, message and data are ignored.
            for (Iterator keyIt = jsonObject.keys(); keyIt.hasNext();) {
                String key = (String)keyIt.next();
                if (key.equals("status")) {
                    response.status = jsonObject.getInt(key);
                } else if (key.equals("message")) {
                    response.message = jsonObject.getString(key);
                } else if (key.equals("data")) {
                    JSONObject data = jsonObject.getJSONObject(key);
                    response.data = new SonyCouponResponse.Data();
                    // Only the entry named by the resource id is read. For data {"abc":1} and id
                    // "abc", showCoupon is 1. If that entry is absent, showCoupon stays 0.
                    for (Iterator it = data.keys(); it.hasNext();) {
                        key = (String)it.next();
                        if (key.equals(mResourceId)) {
                            response.data.showCoupon = data.getInt(key);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSON error, including a value of the wrong type, sets status to -1 and the
            // exception text as message; fields parsed before the error keep their values.
            e.printStackTrace();
            response.status = -1;
            response.message = e.toString();
        }
        return response;
    }

    public static class SonyCouponResponse extends BaseResponse<SonyCouponResponse.Data> {

        public static class Data {
            public int showCoupon;
        }
    }
}
