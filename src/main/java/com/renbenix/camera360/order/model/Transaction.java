/*
 * Process-wide holder for the current order and its coupon type. getInstance creates the single
 * instance on first use with the application context, so every caller shares one Order. clear
 * resets both for a new purchase, and getDetail fetches any order's details by id, turning a
 * non-200 status into a Fault.
 */
package com.renbenix.camera360.order.model;

import android.content.Context;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.order.model.store.v1.ApiOrderDetail;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncFuture;
import com.renbenix.lib.os.AsyncFutureHandler;
import com.renbenix.lib.os.Fault;

/**
 * Transaction
 */
public class Transaction {

    private static final String TAG = Transaction.class.getSimpleName();

    private static Transaction mInstance;

    private Context mContext;
    private Order mOrder;

    /**
     * The only coupon type the code ever sets, both at construction and on clear.
     */
    public static final int COUPON_TYPE_NONE = 1;

    private int mCouponType;

    private Transaction(Context context) {
        mCouponType = COUPON_TYPE_NONE;
        mContext = context;
        mOrder = new Order(mContext);

    }

    /**
     * Get instance 
     * 
     * @return
     */
    public static Transaction getInstance() {
        // Lazy creation: the first call builds the instance, and every later call returns that
        // same object.
        if (mInstance == null) {
            GLogger.i(TAG, "createInstance");
            mInstance = new Transaction(PgCameraApplication.getAppContext());
        }
        return mInstance;
    }

    /**
     * Clear transaction
     */
    public void clear() {
        GLogger.i(TAG, "clear");
        mOrder.clear();
        mCouponType = COUPON_TYPE_NONE;
    }

    /**
     * Get coupon type
     */
    public int getCouponType() {
        return mCouponType;
    }

    /**
     * Get order
     * 
     * @return
     */
    public Order getOrder() {
        return mOrder;
    }

    /**
     * Get order detail
     *
     * @param orderId
     * @return
     */
    public AsyncFuture<ApiOrderDetail.Response> getDetail(String orderId) {
        // Independent of the held order: it queries whatever id is passed in and returns the full
        // response on status 200.
        return new AsyncFutureHandler<ApiOrderDetail.Response>(new ApiOrderDetail(mContext, orderId)) {

            @Override
            public ApiOrderDetail.Response adapte(ApiOrderDetail.Response r) throws Exception {
                if (r.status == 200) {
                    return r;
                } else {
                    throw new Fault(r.status, r.message);
                }
            }
        };
    }
}
