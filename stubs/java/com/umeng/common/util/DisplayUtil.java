/*
 * Stand-in for the Umeng common SDK's DisplayUtil (the exchange SDK is an ad service, not rebuilt
 * here): the same conversion as DensityUtil, under the other name its callers use.
 */
package com.umeng.common.util;

import android.content.Context;

public class DisplayUtil {

    public DisplayUtil(Context context) {
        new DensityUtil(context);
    }

    public static int dpToPx(int dp) {
        return DensityUtil.dip2px(dp);
    }
}
