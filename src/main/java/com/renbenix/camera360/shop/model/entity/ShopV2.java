/*
 * Holds shop JSON entries in a public, mutable map keyed by string.
 */
package com.renbenix.camera360.shop.model.entity;

import java.util.HashMap;
import java.util.Map;

public class ShopV2 {

    public Map<String, ShopJsonV2> shopJsons = new HashMap<>();

}
