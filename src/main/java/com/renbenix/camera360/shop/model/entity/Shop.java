/*
 * Collects ShopJson replies in a HashMap keyed by string, created empty with each Shop.
 */
package com.renbenix.camera360.shop.model.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 商店：按键保存的ShopJson对象集合
 */
public class Shop {
    public Map<String, ShopJson> shopJsons = new HashMap<String, ShopJson>();
}
