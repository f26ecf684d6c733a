/*
 * Data types for coupons: the coupon payload and its typed API response wrapper.
 */
package com.renbenix.camera360.order.model;

import com.renbenix.camera360.shop.model.api.BaseResponse;

import java.io.Serializable;

/**
 * Coupon model
 */
public class Coupon {
    
    private static final String TAG = Coupon.class.getSimpleName();

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_USED = 1;
    
    /**
     * Coupon info.
     */
    public static class Info implements Serializable {
        private static final long serialVersionUID = -7060210544600464481L;

        public String coupon;
        /**
         * Package-private, yet Gson still reads and writes it by reflection.
         */
        String type;
        public String description;
        String expireTime;
        public int amount;
    }

    /**
     * Coupon response.
     */
    public static class CouponResponse extends BaseResponse<Info> {
    }
}
