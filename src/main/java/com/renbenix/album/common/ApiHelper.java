package com.renbenix.album.common;

/**
 * API level flags of the album code. The same flag stands in com.renbenix.lib.ApiHelper, which
 * this class hands on to.
 */
public class ApiHelper {
    public static final boolean AT_LEAST_11 = com.renbenix.lib.ApiHelper.AFTER_HONEYCOMB;
}
