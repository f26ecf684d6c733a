/*
 * Requests the full details of one order by its id. get builds a signed form POST of the common
 * parameters plus "oid", and the HTTP layer parses the reply into Response. The result, or any
 * transport error, goes straight to the AsyncResult with no status check, which
 * Transaction.getDetail performs instead.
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
 * Order detail api.
 */
public class ApiOrderDetail extends ApiAsyncTaskBase<ApiOrderDetail.Response> {

    /**
     * Response data.
     */
    public static class Response extends BaseResponse<Response.Data> {
        public static class Data {
            /**
             * One key-value entry of a product's template settings; the KEY_ constants name values
             * that the key field can hold.
             */
            public static class TemplateData {
                public static final String KEY_FORMAT = "format";
                public static final String KEY_PASSPORT_WIDTH = "passportWidth";
                public static final String KEY_PASSPORT_HEIGHT = "passportHeight";
                public static final String KEY_SIZE = "size";

                public String key;
                public String name;
                public String value;
            }

            /**
             * One ordered product with its quantity and template settings.
             */
            public static class ProductDetail {
                public String productId;
                public String productName;
                public int buyCount;
                public List<TemplateData> templateData;
            }

            /**
             * Delivery address plus carrier code and tracking number; deliver is a list, so an
             * order can hold several entries.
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
                public String companyCode;
                public String logisticsNo;
            }

            public int status;
            public int amount;
            public int payAmount;
            public int discountAmount;
            public String oid;
            public String showStatus;
            public long createTime;

            public List<Deliver> deliver;
            public List<ProductDetail> detail;
        }
    }

    /**
     * Sent as "oid"; a null id is passed along as given.
     */
    private String mOrderId;

    /**
     * Constructor
     * 
     * @param context
     */
    public ApiOrderDetail(Context context, String orderId) {
        super(context);
        mOrderId = orderId;
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        HttpGsonRequest<Response> r = new HttpGsonRequest<Response>(
                Method.POST,
                "https://shop.example/v1/order/detail") {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Common parameters go in first, then the order id; the signature is computed last
                // so that it covers both.
                Map<String, String> params = new HashMap<String, String>();
                RemoteConstants.prepareCommonParams(mContext, params);
                params.put("oid", mOrderId);
                
                final String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onResponse(Response response) {
                // Delivered even when the body reports an error status; the caller's adapter
                // decides.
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
