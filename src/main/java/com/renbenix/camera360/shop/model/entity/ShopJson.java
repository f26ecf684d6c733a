/*
 * One V1 shop reply, made of a status, a message and a ShopType payload, which isValid sorts into
 * three outcomes.
 */
package com.renbenix.camera360.shop.model.entity;

/**
 * @description 网络返回JSON对象
 */
public class ShopJson {

    public static final int ERROR = -1;
    public static final int NORMAL = 0;
    public static final int UPDATED = 1;

    public int status;
    public String message;
    public ShopType data;

    /**
     * Status 200 with at least one category gives UPDATED, and 10220 gives NORMAL whatever data
     * holds; null, any other code, or 200 with no categories gives ERROR.
     */
    public static int isValid(ShopJson sj) {
        if (sj != null) {
            if (sj.status == 200 && sj.data != null
                    && sj.data.categories != null && sj.data.categories.size() > 0) {
                return UPDATED;
            } else if (sj.status == 10220) {
                return NORMAL;
            }
        }
        return ERROR;
    }

}
