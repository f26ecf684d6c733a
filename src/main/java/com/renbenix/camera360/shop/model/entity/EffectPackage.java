/*
 * A Product that also carries a list of Effect objects, and can be built from an existing Product
 * by copying its catalog fields.
 */
package com.renbenix.camera360.shop.model.entity;

import com.renbenix.camera360.effect.model.entity.Effect;

import java.util.List;

/**
 * @description 包含特效列表的商品
 */
public class EffectPackage extends Product {

    public List<Effect> effects;

    public EffectPackage() {

    }

    /**
     * Copies references, so the arrays and requirements are shared with the source. totalPrice,
     * the three install fields and the pregen caches are not copied and keep their defaults, and
     * effects stays null until set.
     */
    public EffectPackage(Product product) {
        this.productId = product.productId;
        this.guid = product.guid;
        this.name = product.name;
        this.description = product.description;
        this.icon = product.icon;
        this.detail = product.detail;
        this.imageList = product.imageList;
        this.imageList2 = product.imageList2;
        this.pregen = product.pregen;
        this.pregen2 = product.pregen2;
        this.price = product.price;
        this.coin = product.coin;
        this.purchaseType = product.purchaseType;
        this.promoteType = product.promoteType;
        this.recommendType = product.recommendType;
        this.categoryId = product.categoryId;
        this.itemCount = product.itemCount;
        this.index = product.index;
        this.opTime = product.opTime;
        this.expireTime = product.expireTime;
        this.purchaseHistory = product.purchaseHistory;
        this.downloadPath = product.downloadPath;
        this.requirements = product.requirements;
        this.version = product.version;

    }
}
