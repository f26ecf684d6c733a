/*
 * Describes one V2 shop entry, an app or a camera product, with every scalar kept as a string;
 * isExpired parses expireTime to tell whether the entry has lapsed.
 */
package com.renbenix.camera360.shop.model.entity;

import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * @description 商品分类
 */
public class ProductCategoryV2 implements Serializable {

    public static final String TYPE_APP = "APP";
    public static final String TYPE_CAMERA = "CAMERA";

    public String productId;

    public String guid;

    public String name;

    public String icon;

    public String detail;

    public String description;

    public String price;

    public String index;

    public String promoteType;

    public String recommendType;

    public String purchaseType;

    public String opTime;

    public String expireTime;

    public String type; // APP or CAMERA

    public String link;

    public String packageName; // 商品包名

    public String cover; // 主图链接

    public List<String> imageList;

    /**
     * Parses expireTime as "yyyy-MM-dd HH:mm:ss" in the default time zone; a null Date gives
     * false, otherwise the result is true only when the time is strictly earlier than now.
     */
    public boolean isExpired() {
        Date data = TimeUtils.getData(expireTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
        return data != null && data.getTime() < System.currentTimeMillis();
    }
}
