/*
 * Stand-in for the Umeng exchange SDK's LayoutRes (an ad service, not rebuilt here): layouts of
 * the exchange views, looked up by name.
 */
package com.umeng.newxp.res;

import android.content.Context;

import com.umeng.common.ResourceLookup;

public class LayoutRes {

    public static int getSwitcherLayout(Context context) {
        return ResourceLookup.getInstance(context).getLayoutId("umeng_xp_switcher");
    }

    public static int getGridItemLayout(Context context) {
        return ResourceLookup.getInstance(context).getLayoutId("umeng_xp_grid_item");
    }
}
