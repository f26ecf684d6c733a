/*
 * Builds and tracks one order for the store backend. The caller fills mInfo with photos and an
 * optional coupon, then calls create, which uploads them and records the returned order id and
 * status in mInfo. After that, isCreated reports true and verify can confirm payment for that id.
 * clear starts a fresh Info.
 */
package com.renbenix.camera360.order.model;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.camera360.IDPhoto.model.IDPhoto;
import com.renbenix.camera360.order.model.store.v1.ApiCreateOrder;
import com.renbenix.camera360.order.model.store.v1.ApiVerifyOrder;
import com.renbenix.lib.os.AsyncFuture;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.AsyncFutureHandler;
import com.renbenix.lib.os.Fault;

import java.io.Serializable;
import java.util.List;

/**
 * Order
 */
public class Order {

    private static final String TAG = Order.class.getSimpleName();

    /**
     * Order info.
     */
    public static class Info implements Serializable {        
        public int mTotalPrice;
        public int mLogisticPrice = 0;
        public int mStatus;
        public String mOrderId;
        public List<IDPhoto> mPassportList;
        public Coupon.Info mCoupon;
    }
    
    /**
     * Shared mutable state: create reads its list and coupon and then writes the id and status
     * back into it.
     */
    public Info mInfo;
    private Context mContext;

    /**
     * Constructor
     * 
     * @param context
     */
    public Order(Context context) {
        mInfo = new Info();
        mContext = context;
    }
    
    public void clear() {
        // Replaces the object rather than resetting fields, so any Info returned earlier by create
        // keeps its old values.
        mInfo = new Info();
    }

    /*
     * Available order status
     */
    public static final int ORDER_STATUS_TO_BE_PAID = 0x0001;
    public static final int ORDER_STATUS_PAIED = 0x0064;
    public static final int ORDER_STATUS_TO_BE_MADE = 0x0066;
    public static final int ORDER_STATUS_DELIVERED = 0x0068;
    public static final int ORDER_STATUS_RECEIVED = 0x0069;
    public static final int ORDER_STATUS_MADE_SECOND = 0x006A;
    public static final int ORDER_STATUS_REPETITION = 0x006B;
    public static final int ORDER_STATUS_TO_BE_REFUND = 0x006C;
    public static final int ORDER_STATUS_CLOSE = 0x006D;

    /**
     * Create order.
     * 
     * @return
     */
    public AsyncFuture<Info> create() {
        // The photo list and coupon are captured when create is called, so later changes to mInfo
        // do not affect this request.
        return new AsyncFutureAdapter<Info, ApiCreateOrder.Response>(new ApiCreateOrder(
                mContext, mInfo.mPassportList, mInfo.mCoupon)) {

            @Override
            public Info adapte(ApiCreateOrder.Response r) throws Exception {
                if (r.status == 200) {
                    mInfo.mOrderId = r.data.oid;
                    mInfo.mStatus = r.data.status;
                    // Returns the same mInfo instance, now with the server's order id and status.
                    return mInfo;
                } else {
                    throw new Fault(r.status, r.message);
                }
            }
        };
    }

    /**
     * Is order created
     * 
     * @return
     */
    public boolean isCreated() {
        // A null or empty order id both count as not created.
        if(TextUtils.isEmpty(mInfo.mOrderId)) {
            return false;
        }
        return true;
    }
    
    /**
     * Verify order.
     * 
     * @return
     */
    public AsyncFuture<ApiVerifyOrder.Response> verify() {
        // Uses the order id currently held, so it must follow a successful create; otherwise the
        // id sent is null.
        return new AsyncFutureHandler<ApiVerifyOrder.Response>(new ApiVerifyOrder(mContext, mInfo.mOrderId)) {
            
            @Override
            public ApiVerifyOrder.Response adapte(ApiVerifyOrder.Response r) throws Exception {
                if (r.status == 200) {
                    return r;
                } else {
                    throw new Fault(r.status, r.message);
                }
            }
        };
    }
}
