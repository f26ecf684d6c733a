/*
 * V2 shop payload, made of metadata, a long interval and the ProductCategoryV2 list.
 */
package com.renbenix.camera360.shop.model.entity;

import java.util.List;

/**
 * @description 商店数据
 */
public class ShopTypeV2 implements Cloneable {
    public int version;
    public String name;
    public String platform;
    public long interval;
    public String language;
    /** 商品列表 */
    public List<ProductCategoryV2> products;

    /**
     * Shallow copy that shares the products list; super.clone cannot throw here because the class
     * implements Cloneable.
     */
    @Override
    public Object clone() {
        ShopTypeV2 shopType = null;
        try {
            shopType = (ShopTypeV2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return shopType;
    }
}
