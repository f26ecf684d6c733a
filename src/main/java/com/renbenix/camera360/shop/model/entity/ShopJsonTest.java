/*
 * Checks ShopJson.isValid on a null reply and on a parsed reply with status 10220.
 */
package com.renbenix.camera360.shop.model.entity;

import android.test.InstrumentationTestCase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * @description 商店数据测试
 */
public class ShopJsonTest extends InstrumentationTestCase {

    public void testIsValidFalse() {
        assertTrue(ShopJson.isValid(null) == ShopJson.ERROR ? true : false);
        // An empty data object with status 10220 still counts as NORMAL, because that branch
        // ignores data.
        String json = "{\"data\":{},\"status\":10220,\"message\":\"no store found\"}";
        Gson gson = new Gson();
        ShopJson shopJson = gson.fromJson(json,new TypeToken<ShopJson>() {}.getType());
        assertTrue(ShopJson.isValid(shopJson) == ShopJson.NORMAL ? true : false);
    }

}
