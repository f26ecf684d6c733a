/*
 * Holds an effect product's SDK and engine version ranges and a preferPregen flag, read from a
 * product's requirements JSON object.
 */
package com.renbenix.camera360.shop.model.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * @description 效果商品所需要的参数
 */
public class Requirements implements Serializable {
    public int sdkMin;
    public int sdkMax;

    public int engineMin;
    public int engineMax;

    public boolean preferPregen;

    /**
     * The upper bounds start at Integer.MAX_VALUE and preferPregen starts at false.
     */
    public Requirements() {
        sdkMin = 501;
        sdkMax = Integer.MAX_VALUE;
        engineMin = 10;
        engineMax = Integer.MAX_VALUE;
        preferPregen = false;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
