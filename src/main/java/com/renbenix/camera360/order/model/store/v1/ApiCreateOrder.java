/*
 * Uploads an order's photos as a multipart POST and creates the order on the store server. get
 * first checks every photo file and adds it as a part, then builds the request; its form fields
 * come from getParams, which adds product counts, the saved consignee address, an optional coupon
 * and a signature over all of them. Upload progress is posted to the main thread as a percentage.
 * The parsed response or any error goes to the AsyncResult.
 */
package com.renbenix.camera360.order.model.store.v1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.google.gson.Gson;
import com.renbenix.Camera360Lib.network.HttpMultipartRequest;
import com.renbenix.Camera360Lib.network.MultipartEntity;
import com.renbenix.Camera360Lib.network.ResponseHandlerInterface;
import com.renbenix.camera360.IDPhoto.model.IDPhoto;
import com.renbenix.camera360.order.model.Coupon;
import com.renbenix.camera360.order.model.OrderAddress;
import com.renbenix.camera360.shop.model.api.BaseResponse;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.RemoteConstants;

/**
 * Create order api.
 */
public class ApiCreateOrder extends ApiAsyncTaskBase<ApiCreateOrder.Response> {

    static final String TAG = ApiCreateOrder.class.getSimpleName();

    /**
     * Response data.
     */
    public static class Response extends BaseResponse<Response.Data> {
        public static class Data {
            public String oid;
            public int status;
            public int amount;
        }
    }

    /**
     * Shared by the file parts and the product-count field, so each entry needs a savePath,
     * productId and itemCount.
     */
    List<IDPhoto> mProductList;
    Coupon.Info mCoupon;

    /**
     * Constructor
     * <p/>
     * * @param context
     */
    public ApiCreateOrder(Context context, List<IDPhoto> productList,
                          Coupon.Info coupon) {
        super(context);
        mProductList = productList;
        mCoupon = coupon;
    }

    /**
     * 60 seconds, the single timeout for the whole upload.
     */
    public static final int DEFAULT_TIMEOUT_MS = 60 * 1000;

    @Override
    public void get(final AsyncResult<Response> result) {
        // Bound to the main looper so that onProgress callbacks always run on the UI thread,
        // whatever thread writes the bytes.
        final Handler handler = new Handler(Looper.getMainLooper());
        MultipartEntity entity = new MultipartEntity(new ResponseHandlerInterface() {
            @Override
            public void sendProgressMessage(final int bytesWritten, final int totalSize) {
                GLogger.i(TAG, "bytesWritten=" + bytesWritten + "totalSize=" + totalSize);
                // Skips a zero total so the division below never runs on zero.
                if (totalSize != 0) {
                    // Worked example: 512 of 2048 bytes gives 1.0*512/2048 = 0.25, times 100 = 25;
                    // the double math avoids integer division truncating to 0.
                    final int percent = (int) ((1.0 * bytesWritten / totalSize) * 100);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.onProgress(percent);
                        }
                    });
                }
            }
        });
        for (int index = 0; index < mProductList.size(); index++) {
            IDPhoto p = mProductList.get(index);
            String filePath = p.savePath;
            // Stops at the first bad photo, reports it through onError and sends nothing; no
            // request is executed in that case.
            if (TextUtils.isEmpty(filePath)) {
                result.onError(new FileNotFoundException("Empty file path"));
                return;
            }
            File f = new File(filePath);
            if (!f.exists()) {
                result.onError(new FileNotFoundException("File not found:" + filePath));
                return;
            }

            // The field name includes the product id and a "[]" suffix, so product "7" yields
            // "pictures-7[]" and photos with the same id share one field name.
            entity.addPart("pictures-" + p.productId + "[]", f, "image/jpeg");
        }

        HttpMultipartRequest r = new HttpMultipartRequest(
                "https://shop.example/v1/order/createMaterial", entity) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                RemoteConstants.prepareCommonParams(mContext, params);

                Map<String, String> products = new HashMap<String, String>();
                // Maps each product id to its count as a string, for example {"7":"2"}; a repeated
                // id overwrites the earlier count.
                for (int index = 0; index < mProductList.size(); index++) {
                    IDPhoto p = mProductList.get(index);
                    products.put(p.productId, String.valueOf(p.itemCount));
                }

                // Reloads the saved address from disk on each call, so this request uses whatever
                // was last saved.
                OrderAddress address = OrderAddress.create(mContext);

                Gson gson = new Gson();
                try {
                    params.put("product", gson.toJson(products));
                    params.put("currency", "CNY");
                    params.put("type", "passport");
                    params.put("consignee", address.name);
                    params.put("mobile", address.mobile);
                    params.put("telephone", address.telephone);
                    String country;
                    // An empty country falls back to the localized China string from resources.
                    if(!TextUtils.isEmpty(address.country)) {
                        country = address.country;
                    } else {
                        country = mContext.getString(R.string.order_address_country_china);
                    }
                    params.put("country", country);
                    params.put("province", address.province);
                    params.put("city", address.city);
                    params.put("district", address.area);
                    params.put("address", address.address);
                } catch (Exception e) {
                    GLogger.e(TAG, e);
                }

                if (mCoupon != null && !TextUtils.isEmpty(mCoupon.coupon)) {
                    params.put("coupon", mCoupon.coupon);
                }

                // Computed after every other field, coupon included, so all of them are covered;
                // sig is added last and is therefore not part of its own input.
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onErrorResponse(Exception e) {
                GLogger.e(TAG, e);
                result.onError(e);
            }

            @Override
            protected void onResponse(String responseText) {
                Gson gson = new Gson();
                // Parses the raw text with Gson; the status is not checked here, so callers such
                // as Order.create must inspect response.status.
                Response response = gson.fromJson(responseText, Response.class);
                result.onSuccess(response);
            }
        };
        // No retries for the upload
        r.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 0.0F));
        execute(r);
    }

}
