/*
 * Tells the store server that an order has been paid and returns its updated order info. get sends
 * a signed form POST of the common parameters plus the order id, and hands the parsed Response, or
 * any transport error, to the AsyncResult. Order.verify wraps this call and turns a non-200 status
 * into a Fault.
 */
package com.renbenix.camera360.order.model.store.v1;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.renbenix.Camera360Lib.network.HttpGsonRequest;
import com.renbenix.camera360.shop.model.api.BaseResponse;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mineRio.Android.Camera360.RemoteConstants;

/**
 * Verify order api.
 */
public class ApiVerifyOrder extends ApiAsyncTaskBase<ApiVerifyOrder.Response> {

    /**
     * Response data.
     */
    public static class Response extends BaseResponse<Response.Data> {
        public static class Data {
            public static class OrderInfo {
                /**
                 * Delivery address as returned by verification; unlike the detail response it
                 * carries no tracking fields.
                 */
                public static class Deliver {
                    public String consignee;
                    public String mobile;
                    public String telephone;
                    public String province;
                    public String city;
                    public String district;
                    public String address;
                    public String country;
                }
                
                public int status;
                public int amount;
                public int payAmount;
                public String oid;
                public String showStatus;
                public long createTime;

                public List<Deliver> deliver;
            }
            
            /**
             * Null when the reply has no orderInfo object, so callers should check it before use.
             */
            public OrderInfo orderInfo;
        }
    }

    /**
     * Taken from Order.mInfo.mOrderId, which is set only after a successful create.
     */
    private String mOrderId;
    
    /**
     * Constructor
     *
     * @param context
     */
    public ApiVerifyOrder(Context context, String orderId) {
        super(context);
        mOrderId = orderId;
    }
    
    @Override
    public void get(final AsyncResult<Response> result) {
        HttpGsonRequest<Response> r = new HttpGsonRequest<Response>(
                Method.POST,
                "https://shop.example/v1/order/paysucc") {
            
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Order matters: the signature is computed after the order id is added, and sig
                // itself is put in last.
                Map<String, String> params = new HashMap<String, String>();
                RemoteConstants.prepareCommonParams(mContext, params);
                params.put("oid", mOrderId);
                
                final String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onResponse(Response response) {
                // Forwarded without a status check; Order.verify rejects non-200 replies.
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
