/*
 * A shop category with display fields, an ordering index, a default flag and the Product entries
 * it holds.
 */
package com.renbenix.camera360.shop.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @description 商品分类
 */
public class ProductCategory implements Serializable {

    public String categoryId;
    public String name;
    public String icon;
    public String description;
    public int productCount;

    public int index;
    public boolean isDefault;

    public List<Product> products;
}
