/*
 * Fetches the share campaign info with a signed POST that carries only the common parameters. The
 * HTTP layer parses the reply into Response, whose data is a Campaign.Info. Success and transport
 * errors are both handed straight to the AsyncResult, and Campaign.getInfo checks the status.
 */
package com.renbenix.camera360.order.model.store.v1;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.renbenix.Camera360Lib.network.HttpGsonRequest;
import com.renbenix.camera360.order.model.Campaign;
import com.renbenix.camera360.shop.model.api.BaseResponse;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncResult;

import java.util.HashMap;
import java.util.Map;

import mineRio.Android.Camera360.RemoteConstants;

/**
 * Share campaign api.
 */
public class ApiShareCampaign extends ApiAsyncTaskBase<ApiShareCampaign.Response> {

    /**
     * Response data.
     */
    public static class Response extends BaseResponse<Campaign.Info> {
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public ApiShareCampaign(Context context) {
        super(context);
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        HttpGsonRequest<Response> r = new HttpGsonRequest<Response>(
                Method.POST,
                "https://shop.example/api/coupon/getActivityInfo") {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // No request-specific fields, so the signature covers only the common parameters.
                RemoteConstants.prepareCommonParams(mContext, params);

                final String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onResponse(Response response) {
                // Passed on unchanged; a non-200 status in the body still arrives here as a
                // success.
                result.onSuccess(response);
            }

            @Override
            protected void onErrorResponse(Exception e) {
                result.onError(e);
            }
        };
        execute(r);
    }
}
