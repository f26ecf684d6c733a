/*
 * One V2 shop reply; isValid is true only for status 200 with non-null data holding at least one
 * product, and false otherwise, null included.
 */
package com.renbenix.camera360.shop.model.entity;

/**
 * @description 商店网络返回数据
 */
public class ShopJsonV2 {
    public int status;
    public String message;
    public ShopTypeV2 data;

    public static boolean isValid(ShopJsonV2 sj) {
        if (sj != null) {
            if (sj.status == 200 && sj.data != null && sj.data.products != null && sj.data.products.size() > 0) {
                return true;
            }
        }
        return false;
    }
}
