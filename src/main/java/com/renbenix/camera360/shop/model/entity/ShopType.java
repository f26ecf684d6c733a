/*
 * V1 shop payload, made of metadata plus a list of ProductCategory.
 */
package com.renbenix.camera360.shop.model.entity;

import java.util.List;

/**
 * @description 商店数据
 */
public class ShopType implements Cloneable {
    public int version;
    public String name;
    public String icon;
    public String type;
    public String description;
    public String language;
    public List<ProductCategory> categories;

    /**
     * Shallow copy, so the categories list is shared; the catch cannot fire because the class
     * implements Cloneable.
     */
    @Override
    public Object clone() {
        ShopType shopType = null;
        try {
            shopType = (ShopType) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return shopType;
    }

}
