/*
 * Holds two public compile-time boolean constants, both set to true, for other code to read.
 */
package com.renbenix.camera360.shop.model;

public class EffectShopConfig {
    public static final boolean NEED_SHOW_RED_POINT_OF_THIS_VERSION_FOR_NEW_USER = true;
    public static final boolean NEED_EFFECT_ACTIVITY_FORCE_UPDATE_OF_THIS_VERSION_FOR_UPDATE_USER = true;
}
