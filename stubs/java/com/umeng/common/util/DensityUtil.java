/*
 * Stand-in for the Umeng common SDK's DensityUtil (the exchange SDK is an ad service, not rebuilt
 * here): dip to pixels with the density of the last context it was made with.
 */
package com.umeng.common.util;

import android.content.Context;

public class DensityUtil {

    private static float sDensity = 1f;

    public DensityUtil(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dip) {
        return (int) (dip * sDensity + 0.5f);
    }
}
