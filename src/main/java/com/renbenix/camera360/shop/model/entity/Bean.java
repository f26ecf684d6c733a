/*
 * Holds the query template whose seven %s slots, filled in order by String.format, carry common
 * shop request parameters.
 */
package com.renbenix.camera360.shop.model.entity;

/**
 * @description 商店所需的业务bean里的必需的参数
 */
public class Bean {

    public static final String TEMPLATE_URL = "version=%s&" +
            "language=%s&" +
            "pack=%s&" +
            "imei=%s&" +
            "net=%s&" +
            "cuid=%s&" +
            "last=%s";

}
