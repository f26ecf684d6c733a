/*
 * Stand-in for the Umeng exchange SDK's res.LayoutIds (an ad service, not rebuilt here): layouts
 * of the exchange views, looked up by name.
 */
package com.umeng.newxp.res;

import android.content.Context;

import com.umeng.common.ResourceLookup;

public class LayoutIds {

    public static int banner(Context context) {
        return ResourceLookup.getInstance(context).getLayoutId("umeng_xp_banner");
    }
}
